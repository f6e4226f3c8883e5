/*
 * Shared fixture for the applet's UI tests. Before each test it makes a temporary web folder
 * holding a copy of stubs/values.properties, picks a free port, launches
 * stubs/ControllerStandIn.java as a separate JVM on that port, and empties the local data folder.
 * After each test it stops every applet started, disposes all windows and ends that process. Tests
 * call start to show an applet in a frame, then drive it with choose, which clicks a popup item,
 * and answer, which waits for the resulting dialog, fills it and closes it. setRegister edits the
 * copied values file while the applet runs.
 */
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;

/**
 * Runs each test against a fresh controller stand-in (stubs/ControllerStandIn.java, on port 80
 * and a free value port) and starts the applet as its host does: init(), then start(). The local
 * data folder C:/Emerson lies under the tests' working folder.
 */
public abstract class AppletTestBase
{
	/**
	 * Launch runs the process with this folder as its working folder, so its stubs/ paths resolve
	 * against it; if the property is unset, new File(null) throws and the class fails to
	 * initialise.
	 */
	static final File ROOT = new File(System.getProperty("project.root"));
	static final File DATA = new File("C:" + File.separator + "Emerson");
	/**
	 * Passed as --web: the process serves GET requests from here first and writes uploaded files
	 * here as pagdic.jar and mailFile.txt.
	 */
	File web;
	/**
	 * A copy per test, so register changes made through setRegister never reach the next test.
	 */
	File values;
	int port;
	Process standIn;
	TestHost host;
	/**
	 * The applet and host of the latest start call; applets keeps every applet started, so stopAll
	 * stops each one, not only the last.
	 */
	EmersonApplet applet;
	List<EmersonApplet> applets = new ArrayList<>();

	@Before
	public void startStandIn() throws Exception
	{
		web = Files.createTempDirectory("web").toFile();
		values = new File(web, "values.properties");
		Files.copy(new File(ROOT, "stubs/values.properties").toPath(), values.toPath());
		// A server socket on port 0 gets a free port from the system; it closes at the end of the
		// try, so the process can bind that port.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		launch();
		// mkdirs comes first because listFiles returns null for a missing folder; delete only
		// removes files and empty subfolders, and returns false for the others.
		DATA.mkdirs();
		for (File f : DATA.listFiles())
			f.delete();
	}

	void launch(String... options) throws Exception
	{
		// The launcher from java.home runs the source file directly, with the port, the web folder
		// and the values copy of this test.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/ControllerStandIn.java",
				"--port", String.valueOf(port), "--web", web.getPath(), "--values", values.getPath()));
		// Extra options go after the defaults; the process reads its arguments in pairs, in order,
		// so a repeated option takes its last value.
		command.addAll(Arrays.asList(options));
		// Working folder ROOT makes the relative stubs/ paths resolve; stderr is inherited so the
		// process's errors show in test output, while stdout stays piped for the ready line.
		standIn = new ProcessBuilder(command).directory(ROOT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// the stand-in prints its first line once both ports listen
		if (new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine() == null)
			fail("the controller stand-in did not start");
	}

	/** starts the stand-in again with these configuration pages */
	void restartStandIn(String pages) throws Exception
	{
		// Waiting for the old process to end frees port 80 and the value port before the new one
		// binds them; the new process starts its pages from the new config, while the values copy
		// is kept.
		standIn.destroy();
		standIn.waitFor();
		File config = new File(web, "config.txt");
		Files.write(config.toPath(), pages.getBytes(StandardCharsets.UTF_8));
		launch("--config", config.getPath());
	}

	@After
	public void stopAll() throws Exception
	{
		// Applets are stopped before their windows are disposed, and the process ends last.
		for (EmersonApplet a : applets)
			a.stop();
		for (Window w : Window.getWindows())
			w.dispose();
		standIn.destroy();
		standIn.waitFor();
	}

	EmersonApplet start(int unit) throws Exception
	{
		applet = new EmersonApplet();
		// LANG 0 selects the default dictionary, as DictionaryTest shows with its English labels.
		host = new TestHost(unit, 0, port);
		// The stub must be set before init, because the host's parameters are read through it.
		applet.setStub(host);
		applet.setPreferredSize(new Dimension(460, 300));
		JFrame frame = new JFrame();
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		applets.add(applet);
		// init then start, in the order a host uses.
		applet.init();
		applet.start();
		return applet;
	}

	void setRegister(String register, String value) throws Exception
	{
		// The whole file is loaded, changed in one key and stored again; Properties.store adds a
		// comment line and does not keep the key order.
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(values))
		{
			p.load(in);
		}
		p.setProperty(register, value);
		try (FileOutputStream out = new FileOutputStream(values))
		{
			p.store(out, null);
		}
	}

	JPanel panel()
	{
		// The applet's panel is the content pane's first component; popup and rightClick rely on
		// this.
		return (JPanel) applet.getContentPane().getComponent(0);
	}

	LoggingPopupFull popup()
	{
		// The popup is found as one of the panel's mouse listeners; if none is, an AssertionError
		// ends the test.
		for (Object l : panel().getMouseListeners())
			if (l instanceof LoggingPopupFull)
				return (LoggingPopupFull) l;
		throw new AssertionError("no popup on the panel");
	}

	/** a right-click on the panel, which opens the popup */
	void rightClick() throws Exception
	{
		final JPanel panel = panel();
		// A MOUSE_PRESSED with the popup-trigger flag and BUTTON3 at (20, 20) is sent on the event
		// thread with invokeAndWait, so the listener has run when this returns.
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 20, 20, 1, true, MouseEvent.BUTTON3)));
	}

	/** opens the popup and clicks its item of that text, as a user does; dialogs it opens stay open */
	void choose(String text) throws Exception
	{
		rightClick();
		for (Component c : popup().getPopupMenu().getComponents())
		{
			// Items inside a JMenu are searched one level down; a component that is not a menu is
			// checked itself.
			Component[] items = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : new Component[] {c};
			for (Component item : items)
				if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
				{
					// invokeLater returns at once: an action that shows a modal dialog would not
					// return until that dialog closes, and the test must be free to call answer.
					SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
					return;
				}
		}
		fail("no menu item " + text);
	}

	static JDialog dialog() throws Exception
	{
		// Takes the first showing JDialog in Window.getWindows order, polling for up to 30
		// seconds.
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
			return null;
		}, 30000);
	}

	static <T> T waitFor(Callable<T> found, long millis) throws Exception
	{
		// The first check runs at once, and each later one runs 100 ms after the previous.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100))
		{
			// An exception or AssertionError from the check ends the wait at once instead of being
			// retried.
			T t = found.call();
			// Any result but null or Boolean.FALSE ends the wait, so a Callable<Boolean> works as
			// a condition: true stops, false keeps polling.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
		}
		throw new AssertionError("timed out");
	}

	static <T extends Component> List<T> find(Container c, Class<T> type)
	{
		List<T> list = new ArrayList<>();
		// Depth first, each match before its children; every Swing component is a Container, so
		// matches inside nested components are found too.
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				list.add(type.cast(child));
			if (child instanceof Container)
				list.addAll(find((Container) child, type));
		}
		return list;
	}

	/** the showing dialog's message; fills its text fields from top to bottom and presses its first button with a text */
	static String answer(String... texts) throws Exception
	{
		final JDialog d = dialog();
		// an option pane clears its value once its dialog is shown: a click before that is lost
		Thread.sleep(300);
		// The message of the first option pane in the dialog; get(0) throws if the dialog has
		// none.
		Object message = find(d, JOptionPane.class).get(0).getMessage();
		final List<JTextComponent> fields = find(d, JTextComponent.class);
		// Fields are sorted by their y on screen, so texts[0] goes to the topmost field; List.sort
		// is stable, so fields on one row keep their find order.
		fields.sort(Comparator.comparingInt(f -> f.getLocationOnScreen().y));
		AbstractButton first = null;
		// The first button with text in find order; for a yes/no question that is the one answer()
		// presses with no texts.
		for (JButton b : find(d, JButton.class))
			if (first == null && b.getText() != null && b.getText().length() > 0)
				first = b;
		final AbstractButton button = first;
		// The texts are set and the button is clicked in one event-thread task, so the dialog
		// never closes with fields half filled.
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < texts.length; i++)
				fields.get(i).setText(texts[i]);
			button.doClick();
		});
		// Waiting for this dialog to close keeps the next dialog() call from finding it again.
		waitFor(() -> !d.isShowing(), 10000);
		// String.valueOf turns a null message into "null" rather than throwing.
		return String.valueOf(message);
	}

	static Object field(Object o, String name) throws Exception
	{
		// getDeclaredField looks only in the object's own class, not its superclasses;
		// setAccessible lets the test read private fields.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
