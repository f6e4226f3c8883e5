import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Permission;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The host's part in the tests: the applet's parameters and code base, showDocument, and a
 * security manager that permits everything, as the host grants a signed applet.
 */
class TestHost implements AppletStub, AppletContext
{
	static
	{
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission perm)
			{
			}

			public void checkPermission(Permission perm, Object context)
			{
			}
		});
	}

	/**
	 * A parameter not put here makes getParameter return null.
	 */
	final Map<String, String> parameters = new HashMap<>();
	URL document;
	String target;

	/**
	 * Each value is stored as its decimal string, for example PORT "4000".
	 */
	TestHost(int unit, int lang, int port)
	{
		parameters.put("UNIT", String.valueOf(unit));
		parameters.put("LANG", String.valueOf(lang));
		parameters.put("PORT", String.valueOf(port));
	}

	public boolean isActive() { return true; }
	/**
	 * The document base is the code base, so a page resolved against either lands on the same
	 * host.
	 */
	public URL getDocumentBase() { return getCodeBase(); }
	public String getParameter(String name) { return parameters.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	public URL getCodeBase()
	{
		try
		{
			// No port is given, so HTTP uses port 80, the port the controller process serves.
			return new URL("http://127.0.0.1/");
		}
		catch (MalformedURLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void showDocument(URL url, String target)
	{
		// Only the latest call is kept.
		this.document = url;
		this.target = target;
	}

	/**
	 * The one-argument form is recorded with target _self.
	 */
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showStatus(String status) { }
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
