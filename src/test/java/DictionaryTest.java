/*
 * Checks what init alone fills in, with no frame and no start: labels and font come from the
 * dictionary that the LANG parameter selects, and unit names come from UNIT. LANG 0 gives English
 * labels in Arial, LANG 1 the pack's German labels in Dialog, and UNIT 1 imperial unit names.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DictionaryTest
{
	/**
	 * Only init runs here, so the test reads the fields init fills directly.
	 */
	static EmersonApplet init(int unit, int lang)
	{
		EmersonApplet applet = new EmersonApplet();
		applet.setStub(new TestHost(unit, lang, 4000));
		applet.init();
		return applet;
	}

	@Test
	public void labelsComeFromTheDictionaryTheLanguageSelects()
	{
		EmersonApplet english = init(0, 0);
		assertEquals("Superheat", english.all_data[0][2]);
		assertEquals("Superheat setpoint", english.all_data[5][2]);
		assertEquals("Live data", english.popupLabels[27]);
		assertEquals(" is unreachable", english.popupLabels[13]);
		assertEquals("Graphics", english.graphicsLabels[0]);
		assertEquals("Arial", english.fileFontP.getName());

		EmersonApplet pack = init(0, 1);
		assertEquals("Überhitzung", pack.all_data[0][2]);
		assertEquals("Live-Daten", pack.popupLabels[27]);
		assertEquals("Grafik", pack.graphicsLabels[0]);
		assertEquals("Dialog", pack.fileFontP.getName());

		// UNIT 1 changes column 3, the unit names, for example psig on row 1 and °F on row 3,
		// while row 2 keeps %.
		EmersonApplet imperial = init(1, 0);
		assertEquals("R", imperial.all_data[0][3]);
		assertEquals("psig", imperial.all_data[1][3]);
		assertEquals("\u00B0F", imperial.all_data[3][3]);
		assertEquals("%", imperial.all_data[2][3]);
	}
}
