import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Labels of the applet, read from a UTF-8 properties file on the class path named
 * &lt;dictionary class&gt;/&lt;controller&gt;.properties. Its keys are a category and an index
 * (mla2, mpo27, ...), and the key font names the preferred font.
 */
abstract class BaseDictionnary
{
	private Properties labels = new Properties();

/**
 * loads this dictionary's label file for the named controller
 */
	public void setControllerSpecifics(String controller)
	{
		try
		{
			InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/" + getClass().getName() + "/" + controller + ".properties"), "UTF-8");
			labels.load(in);
			in.close();
		}
		catch (IOException e)
		{
			System.err.println(e);
		}
	}

	public String getLabel(int index, String category)
	{
		return labels.getProperty(category + index);
	}

	public String getPreferredFont()
	{
		return labels.getProperty("font");
	}
}
