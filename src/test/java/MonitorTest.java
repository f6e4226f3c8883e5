/*
 * Drives a running applet against the controller process and checks what its panel shows: values
 * beside their labels, the colours of the alarm field and bit fields, imperial conversion, the
 * live-data graph, the alarm group's link, and the end of its threads on stop. Fields carry no
 * names, so they are found by position: beside takes the first text field on a label's row just
 * right of it, and alarmField takes the first field inside the Alarm group's bounds. Checks poll
 * because values arrive from the applet's own threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.Test;

public class MonitorTest extends AppletTestBase
{
	/**
	 * The background the tests expect on a field whose alarm or bit is off.
	 */
	static final Color BACKGROUND = new Color(192, 192, 192);

	JLabel label(String text)
	{
		// The first JLabel whose text is exactly equal; if there is none, the AssertionError also
		// ends any waitFor at once.
		for (JLabel l : find(panel(), JLabel.class))
			if (text.equals(l.getText()))
				return l;
		throw new AssertionError("no label " + text);
	}

	/** the value field on the row of a label, or the colored field right of a bit name */
	JTextField beside(String text)
	{
		JLabel l = label(text);
		// Same row within 3 pixels of the label's y, and x from the label's right edge to 30
		// pixels past it; a label at x 10 with width 100 takes a field whose x lies in [110, 140).
		for (JTextField f : find(panel(), JTextField.class))
			if (Math.abs(f.getY() - l.getY()) <= 3 && f.getX() >= l.getX() + l.getWidth() && f.getX() < l.getX() + l.getWidth() + 30)
				return f;
		throw new AssertionError("no field beside " + text);
	}

	JPanel group(String title)
	{
		for (JPanel p : find(panel(), JPanel.class))
			if (p.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) p.getBorder()).getTitle()))
				return p;
		throw new AssertionError("no group " + title);
	}

	JTextField alarmField()
	{
		JPanel alarm = group("Alarm");
		// The first field in find order whose bounds lie inside the group's bounds.
		for (JTextField f : find(panel(), JTextField.class))
			if (alarm.getBounds().contains(f.getBounds()))
				return f;
		throw new AssertionError("no alarm field");
	}

	void awaitText(String label, String text) throws Exception
	{
		// beside runs again at every poll, for up to 10 seconds.
		waitFor(() -> text.equals(beside(label).getText()), 10000);
	}

	void awaitColor(JComponent c, Color color) throws Exception
	{
		waitFor(() -> color.equals(c.getBackground()), 10000);
	}

	@Test
	public void panelShowsTheControllersValuesAndFollowsThem() throws Exception
	{
		start(0);
		awaitText("Superheat", "6.2");
		awaitText("Suction pressure", "2.35");
		awaitText("Valve opening", "42");
		awaitText("Suction gas temperature", "4.5");
		awaitText("Evaporating temperature", "-1.7");
		awaitText("Superheat setpoint", "6");
		assertEquals(BACKGROUND, alarmField().getBackground());
		assertEquals(Color.green, beside("Input 1").getBackground());
		assertEquals(Color.green, beside("Output 2").getBackground());
		assertEquals(BACKGROUND, beside("Alarm relay").getBackground());
		assertTrue(label("Status 2").getFont().isBold());
		assertEquals(Color.blue, label("Status 2").getForeground());
		assertEquals(Font.PLAIN, label("Status 3").getFont().getStyle());

		// Setting registers 16, 07 and 01 turns the alarm field and the Alarm relay field red and
		// shows 3.1 as the suction pressure; setting 16 back to 0 turns the alarm field back to
		// grey.
		setRegister("16", "3");
		setRegister("07", "3");
		setRegister("01", "3.1");
		awaitColor(alarmField(), Color.red);
		awaitColor(beside("Alarm relay"), Color.red);
		awaitText("Suction pressure", "3.1");
		setRegister("16", "0");
		awaitColor(alarmField(), BACKGROUND);

		rightClick();
		String time = ((JMenuItem) popup().getTimeField()).getText();
		// The time item must read today's date as MM/dd/yy, then a time as hh:mm:ss.
		assertTrue(time, time.matches(new SimpleDateFormat("MM/dd/yy").format(new Date()) + " \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void imperialUnitsConvertTheValues() throws Exception
	{
		// Set before start, so the first display already converts. 2 shows as 29.0 psig, about
		// 14.5 times. The temperatures 5 and -10 become 41.0 and 14.0 °F (times 1.8 plus 32), and
		// a superheat of 5 becomes 9.0 (times 1.8 with no offset).
		setRegister("01", "2");
		setRegister("02", "5");
		setRegister("03", "5");
		setRegister("05", "-10");
		start(1);
		awaitText("Suction pressure", "29.0");
		awaitText("Suction gas temperature", "41.0");
		awaitText("Superheat", "9.0");
		awaitText("Evaporating temperature", "14.0");
		// label throws if a text is missing, so these lines assert that the imperial unit labels
		// are shown.
		label("psig");
		label("\u00B0F");
		label("R");
	}

	@Test
	public void liveDataShowsAndHidesTheGraphOfTheValues() throws Exception
	{
		start(0);
		// Live data toggles the graph frame: the first choice shows it and the second hides it.
		choose("Live data");
		waitFor(() -> applet.aFrame.isShowing(), 5000);
		float[][] values = (float[][]) field(applet.aFrame, "values");
		// values[row][0] is the first sample of each row; rows 0, 1 and 4 must hold the superheat,
		// pressure and evaporating values shown on the panel.
		waitFor(() -> values[0][0] == 6.2f && values[1][0] == 2.35f && values[4][0] == -1.7f, 8000);
		choose("Live data");
		waitFor(() -> !applet.aFrame.isShowing(), 5000);
	}

	@Test
	public void alarmGroupClickAsksForTheAlarmsPage() throws Exception
	{
		start(0);
		JPanel alarm = group("Alarm");
		// A left click at (5, 5) on the group; the host records the page the applet asks for.
		SwingUtilities.invokeAndWait(() -> alarm.dispatchEvent(new MouseEvent(alarm, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		// a browser reads the extra slashes the code writes after "http:" as the start of the host
		assertEquals("http://127.0.0.1/alarms.shtml", host.document.toString().replaceFirst("^http:/+", "http://"));
		assertEquals("_self", host.target);
	}

	@Test
	public void stopEndsTheSocketAndDisplayLoops() throws Exception
	{
		start(0);
		// stop must let both threads end within 5 seconds each.
		applet.stop();
		applet.st.join(5000);
		applet.dt.join(5000);
		assertFalse(applet.st.isAlive());
		assertFalse(applet.dt.isAlive());
	}
}
