/**
 * Default dictionary: its label file ships with the applet (PDictionnary/&lt;controller&gt;.properties).
 */
class PDictionnary extends BaseDictionnary
{
}
