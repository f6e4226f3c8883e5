/*
 * Exercises the popup's jobs end to end against the controller process. These cover identification
 * checked over HTTP, logging to a local file and plotting it, downloading and uploading
 * configuration pages, uploading a language pack and a mail text, and plotting the controller's
 * remote log. Each job is chosen from the popup, then its dialogs are answered in the order the
 * applet shows them. Results are checked in dialog messages, in files of the local data folder or
 * the web folder, and in private fields of the graph frames read by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emerson.graphics.EmersonFrame;

import java.applet.Applet;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

public class PopupJobsTest extends AppletTestBase
{
	/**
	 * Pages in the form $cgi$field=value&...$; the upload test expects a download of the default
	 * pages to equal this text with the uploaded fields changed.
	 */
	static final String SEED = "$/dispcf.cgi$ncidi10=admin&ncidi03=1234&$/srvice.cgi$ncise07=0&$/applcf.cgi$ncisp01=6.0&ncisp02=2.0&ncisp03=0&$";

	EmersonFrame viewer() throws Exception
	{
		// The first showing graph frame other than the live-data frame, polled for up to 20
		// seconds.
		return waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof EmersonFrame && f != applet.aFrame && f.isShowing())
					return (EmersonFrame) f;
			return null;
		}, 20000);
	}

	String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void identificationIsCheckedByTheController() throws Exception
	{
		start(0);
		choose("Log");
		// A wrong password is refused, and the next Log asks for the identification again.
		answer("admin", "wrong");
		assertEquals("Invalid identification", answer());
		choose("Log");
		answer("admin", "1234");
		// An empty file name is refused as an invalid file.
		assertEquals("File name", answer(""));
		assertEquals("Invalid file", answer());
		// With the process ended, connections fail and the next job reports the code base's host
		// as unreachable.
		standIn.destroy();
		standIn.waitFor();
		choose("Download configuration");
		assertEquals("127.0.0.1 is unreachable", answer());
	}

	@Test
	public void logWritesRowsThatTheLocalViewerPlots() throws Exception
	{
		start(0);
		choose("Log");
		answer("admin", "1234");
		answer("test.log");
		assertEquals("Log active", answer());
		// The assertion below needs at least five data rows after the header line.
		Thread.sleep(6000);
		choose("Log");
		assertEquals("Log inactive", answer());
		// The log is read as UTF-16 little endian and split into rows at CRLF; split drops
		// trailing empty strings.
		String[] rows = new String(Files.readAllBytes(new File(DATA, "test.log").toPath()), "UnicodeLittle").split("\r\n");
		assertEquals("Time;Superheat;Suction pressure;Valve opening;Suction gas temperature;Evaporating temperature;Superheat setpoint;", rows[0]);
		assertTrue(rows.length >= 6);
		assertTrue(rows[1], rows[1].matches("\\d\\d:\\d\\d:\\d\\d;6.2;2.35;42;4.5;-1.7;6;"));

		choose("Local file");
		answer("test.log");
		EmersonFrame viewer = viewer();
		assertEquals("Evaporating temperature", ((String[]) field(viewer, "namesOfVariables"))[4]);
		float[][] values = (float[][]) field(viewer, "values");
		assertEquals(6.2f, values[0][0], 0f);
		// With n lines there are n - 1 data rows, indexed 0 to n - 2; for 7 lines, index 5 is the
		// last sample.
		assertEquals(-1.7f, values[4][rows.length - 2], 0f);

		// A file with a single column and two data rows is refused.
		Files.write(new File(DATA, "short.log").toPath(), "Time;A;\r\n10:00:00;1;\r\n10:00:01;2;\r\n".getBytes("UnicodeLittle"));
		choose("Local file");
		answer("short.log");
		assertEquals("Invalid file", answer());

		// without its folder no log opens, and the display goes on until the folder is there
		for (File f : DATA.listFiles())
			f.delete();
		DATA.delete();
		choose("Log");
		// Only the file name is asked for here: the identification given earlier in this test is
		// not asked again.
		answer("again.log");
		assertEquals("Log inactive", answer());
		DATA.mkdirs();
		waitFor(() -> new File(DATA, "again.log").length() > 0, 10000);
	}

	@Test
	public void downloadConfigurationSavesThePagesOverwritingOnlyAfterYes() throws Exception
	{
		// a page of more than 2 KB, more than the socket thread's buffer
		StringBuilder pages = new StringBuilder(SEED.substring(0, SEED.length() - 1));
		// Appended to the last page of SEED; fields 1 to 9 take 11 bytes each, 10 to 99 take 12
		// and 100 to 200 take 13, for 2492 bytes in all.
		for (int i = 1; i <= 200; i++)
			pages.append(String.format("ncipa%03d=%d&", i, i));
		restartStandIn(pages.append("$").toString());
		start(0);
		Files.write(new File(DATA, "conf.txt").toPath(), "old".getBytes());
		choose("Download configuration");
		answer("admin", "1234");
		answer("conf.txt");
		// With no texts, answer presses the first button, which accepts the overwrite.
		assertEquals("The file exists. Overwrite it?", answer());
		assertEquals("Transfer terminated", answer());
		assertEquals(pages.toString(), read("conf.txt"));

		choose("Download configuration");
		// The folder missing does not exist under the data folder, so the file cannot be created.
		answer("missing/conf.txt");
		assertEquals("Invalid file", answer());
	}

	@Test
	public void uploadConfigurationSendsTheIdentificationPageFirst() throws Exception
	{
		start(0);
		// The uploaded file lists the identification page second, yet the result shows it applied,
		// and the next download works under the new user.
		Files.write(new File(DATA, "new.txt").toPath(), "$/applcf.cgi$ncisp01=7.5&ncisp02=2.0&ncisp03=1&$/dispcf.cgi$ncidi10=tech&ncidi03=5678&$".getBytes());
		choose("Upload configuration");
		answer("admin", "1234");
		answer("new.txt");
		assertEquals("Identification set to tech:5678", answer());
		assertEquals("Transfer terminated", answer());
		// downloaded again under the new identification
		choose("Download configuration");
		answer("back.txt");
		assertEquals("Transfer terminated", answer());
		// The expected text follows the process's page order, not the order of the uploaded file.
		assertEquals(SEED.replace("admin&ncidi03=1234", "tech&ncidi03=5678").replace("6.0&ncisp02=2.0&ncisp03=0", "7.5&ncisp02=2.0&ncisp03=1"), read("back.txt"));
	}

	@Test
	public void uploadLanguageSendsThePackThatThePageThenShows() throws Exception
	{
		start(0);
		choose("Upload language");
		answer("admin", "1234");
		// With no language files in the data folder, the upload stops before sending anything.
		assertEquals("File not found", answer());

		File pack = new File(DATA, "pagdic_X32_de.jar");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(pack)))
		{
			jar.putNextEntry(new ZipEntry("PagesDictionnary/ECX-X32.properties"));
			jar.write("font=Dialog\nmla2=\u00DCberhitzung\nmpo27=Live-Daten\n".getBytes(StandardCharsets.UTF_8));
		}
		File mail = new File(DATA, "MailLanguage_de.txt");
		Files.write(mail.toPath(), "Alarm am Regler: bitte die Anlage pr\u00FCfen.\r\nDer Regler meldet einen Fehler der Temperaturf\u00FChler.\r\nKein Alarm mehr.\r\n".getBytes(StandardCharsets.UTF_8));
		choose("Upload language");
		// The identification is not asked again; this first dialog is only confirmed.
		answer();
		assertEquals("Upload successful", answer());
		// The process stores the pack as pagdic.jar and the mail text as mailFile.txt in the web
		// folder, byte for byte.
		assertArrayEquals(Files.readAllBytes(pack.toPath()), Files.readAllBytes(new File(web, "pagdic.jar").toPath()));
		assertArrayEquals(Files.readAllBytes(mail.toPath()), Files.readAllBytes(new File(web, "mailFile.txt").toPath()));
		// A shorter mail text replaces the longer one entirely, with no bytes left over.
		Files.write(mail.toPath(), "Kein Alarm mehr.\r\n".getBytes(StandardCharsets.UTF_8));
		choose("Upload language");
		answer();
		assertEquals("Upload successful", answer());
		assertArrayEquals(Files.readAllBytes(mail.toPath()), Files.readAllBytes(new File(web, "mailFile.txt").toPath()));

		// the page with LANG 1 puts pagdic.jar beside the applet's classes
		URLClassLoader page = new URLClassLoader(new URL[] {new File(ROOT, "target/classes").toURI().toURL(), new File(web, "pagdic.jar").toURI().toURL()}, null);
		Applet lang = (Applet) page.loadClass("EmersonApplet").getConstructor().newInstance();
		lang.setStub(new TestHost(0, 1, port));
		lang.init();
		assertEquals("\u00DCberhitzung", ((String[][]) field(lang, "all_data"))[0][2]);
		assertEquals("Live-Daten", ((String[]) field(lang, "popupLabels"))[27]);
	}

	@Test
	public void remoteFilePlotsTheControllersLog() throws Exception
	{
		start(0);
		choose("Remote file");
		answer("admin", "1234");
		EmersonFrame viewer = viewer();
		// The remote log plots one variable named Record; its sixth value is 0.
		assertArrayEquals(new String[] {"Record"}, (String[]) field(viewer, "namesOfVariables"));
		float[][] values = (float[][]) field(viewer, "values");
		assertArrayEquals(new float[] {5.8f, 6.1f, 6.4f, 5.9f, 6.2f, 0f}, java.util.Arrays.copyOf(values[0], 6), 0f);
		// The second sample's time must match a time built from local calendar fields, where
		// months count from 0, so the check follows the JVM's time zone.
		assertEquals(new GregorianCalendar(2026, 11, 16, 10, 15).getTimeInMillis(), ((long[]) field(viewer, "timeOfSamples"))[1]);
	}
}
