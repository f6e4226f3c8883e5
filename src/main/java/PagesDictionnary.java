/**
 * Multilanguage dictionary: its label file (PagesDictionnary/&lt;controller&gt;.properties) comes in
 * the language pack pagdic.jar, which the controller serves beside the applet's jar.
 */
class PagesDictionnary extends BaseDictionnary
{
}
