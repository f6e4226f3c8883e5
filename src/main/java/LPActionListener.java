import emerson.graphics.EmersonFrame;
import emerson.graphics.JProgressFrame;
import emerson.utility.Base64Converter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.GregorianCalendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Action listener for the buttons of the logging popup. Each "action" method
 * handles one button: "action1" toggles the live data frame, "action2"
 * activates or deactivates the log on the host, "action3" downloads the
 * configuration pages into a local file, "action4" uploads the configuration
 * pages from a local file, "action5" uploads a language file, "action6" shows
 * the log stored on the host and "action7" shows a locally stored log file.
 * 
 * Getting and checking a username password pair is handled by testIdentity().
 * Communication with the host is handled by getSocket(), sendAPage(),
 * compareStrings() and getALine().
 */
class LPActionListener implements ActionListener {

	EmersonApplet applet; // The applet (used primarily for communication with
							// fields in applet instances)
	LoggingPopupFull lpf; // Needed for its components
	String ipAddress; // Host the applet was loaded from
	String idAndPwd; // String containing username and password
	PopupLanguagePack aLanguagePack; // Used for strings of various kinds
	JProgressBar progressBar;

	/**
	 * Simple constructor. Applet source and logging popup must be passed in.
	 * Other fields are essentially constants.
	 * 
	 * @param applet
	 *            The source EmersonApplet instance
	 * @param lpf
	 *            The LoggingPopupFull instance that invoked this class.
	 */
	public LPActionListener(EmersonApplet applet, LoggingPopupFull lpf) {
		this.applet = applet;
		this.lpf = lpf;
		ipAddress = applet.getCodeBase().getHost();
		idAndPwd = null;
		aLanguagePack = lpf.aLanguagePack;
	}

	/**
	 * The only method needed from an ActionListener. Dispatches the seven
	 * action commands of the logging popup to the matching action method.
	 * 
	 * @param e
	 *            The passed-in action event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// When the live data button is clicked...
		if (e.getActionCommand() == aLanguagePack.liveData)
			action1();
		// When the log button is clicked...
		else if (e.getActionCommand() == aLanguagePack.log)
			action2(e);
		// When the "Download Configuration" button is clicked...
		else if (e.getActionCommand() == aLanguagePack.downloadConfig)
			action3();
		// When the "Upload Configuration" button is clicked...
		else if (e.getActionCommand() == aLanguagePack.uploadConfig)
			action4();
		// When the "Upload Language" button is clicked...
		else if (e.getActionCommand() == aLanguagePack.uploadLanguage)
			action5();
		// When the remote file button is clicked ...
		else if (e.getActionCommand() == aLanguagePack.remoteFile)
			action6();
		// When the local file button is clicked...
		else if (e.getActionCommand() == aLanguagePack.localFile)
			action7();
	}

	/**
	 * Invoked when the live data button is clicked. The displaying and hiding
	 * of the live data EmersonFrame is handled by the applet.
	 */
	public void action1() {
		applet.toggleFrameVisibility();
	}

	/**
	 * Invoked when the log button is clicked. Password information is
	 * retrieved using testIdentity, and a file name is retrieved (only when
	 * activating the log) using a JOptionPane. The new log state is posted to
	 * the log permission CGI and the resulting state is reported to the user.
	 * 
	 * @param e
	 *            The passed-in action event.
	 */
	public void action2(ActionEvent e) {
		try {
			// Test if username and password are cool
			if (testIdentity() == false)
				return;
			// Get logging status from applet
			lpf.status = applet.logPermissionShadow;
			// Log is inactive: ask for a file name and activate it
			if (lpf.status == 0) {
				// Get a File Name from the user
				if (applet.fileName == null)
					applet.fileName = JOptionPane.showInputDialog(null,
							aLanguagePack.fileLocation,
							aLanguagePack.fileSelection,
							JOptionPane.PLAIN_MESSAGE);
				// Back out if directed to
				if (applet.fileName == null)
					return;
				// Bad file name: inform user and abort
				else if (applet.fileName.length() == 0) {
					applet.fileName = null;
					JOptionPane.showMessageDialog(null,
							aLanguagePack.fileInvalid,
							aLanguagePack.fileSelection,
							JOptionPane.ERROR_MESSAGE);
					return;
				} else
					lpf.status = 1;
			}
			// Otherwise, the log is active and gets deactivated
			else
				lpf.status = 0;
			// Send the request page
			sendAPage(applet.logPermissionCgi, applet.logPermissionContent
					+ String.valueOf(lpf.status));
			try {
				// Sleep for two and a half seconds
				Thread.sleep(2500);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Get the logging status from the applet
			lpf.status = applet.logPermissionShadow;
			if (lpf.status == 0) {
				JOptionPane.showMessageDialog(null,
						aLanguagePack.logInactive,
						aLanguagePack.logInformation,
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(null,
						aLanguagePack.logActive, aLanguagePack.logInformation,
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Invoked when "Download Configuration" is selected. The configuration
	 * pages are requested page by page through the applet's server thread and
	 * written into a local file under C:\Emerson.
	 */
	public void action3() {
		PrintWriter bw = null; // Handle for file output
		File jf; // Handle for file object
		String fileName; // String containing file name
		String s = "void"; // Latest answer from the server
		String lastS = "void"; // Compared to s to prevent repetitive reads
		String pageRequest = "cfpg 0\0"; // Request for the first page
		String separator = File.separator.equalsIgnoreCase("\\") ? (File.separator+File.separator)
				: File.separator; // Set separator for use in building record
									// files.
		int pageNumber = 0; // Number of the page to request next

		// Test if username and password are cool
		if (testIdentity() == false)
			return;
		// Get a file name from the user
		fileName = JOptionPane.showInputDialog(null,
				aLanguagePack.fileLocation, aLanguagePack.fileSelection,
				JOptionPane.PLAIN_MESSAGE);
		// Back out if directed to
		if (fileName == null)
			return;
		else if (fileName.length() == 0) {
			JOptionPane.showMessageDialog(null, aLanguagePack.fileInvalid,
					aLanguagePack.fileSelection, JOptionPane.ERROR_MESSAGE);
			return;
		}
		jf = new File("C:" + separator + "Emerson" + separator + fileName);
		// In the case of download, we must ask permission if overwrite would
		// happen
		if (jf.exists()) {
			if (JOptionPane.showConfirmDialog(null, aLanguagePack.fileOverwrite,
					aLanguagePack.fileSelection, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			else {
				jf.delete();
				jf = new File("C:" + separator + "Emerson" + separator + fileName);
			}
		}
		try {
			bw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
					jf, false)));
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, aLanguagePack.fileInvalid,
					aLanguagePack.fileSelection, JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Repetitive grab of data from the server. Ends once "page 0" has been
		// sent, which terminates the data transmission.
		while (true) {
			// To use the applet's synchronized methods, a lock on all_data must
			// be obtained.
			synchronized (applet.all_data) {
				applet.st.setDataToSend(pageRequest);
				if (pageRequest == "page 0\0")
					break;
				s = applet.st.getSFromServer();
			}
			if (compareStrings(lastS, s))
				continue;
			else
				lastS = s;
			// The server signals the end of the configuration
			if (lastS.startsWith("xxx")) {
				pageRequest = "page 0\0";
				bw.print("$");
				bw.flush();
			}
			// The nominal case; write the page that was sent and request the
			// next one
			else if (lastS.startsWith("$/")) {
				pageNumber++;
				pageRequest = "cfpg " + Integer.toString(pageNumber)
						+ "\0";
				bw.print(applet.st.getSFromServer());
				bw.flush();
			}
			// Unexpected answer
			else {
				System.out.println("No valid code returned from server");
			}
		}
		bw.flush();
		bw.close();
		JOptionPane.showMessageDialog(null,
				aLanguagePack.downloadConfigTerminated,
				aLanguagePack.downloadConfigInformation,
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Invoked when "Upload Configuration" button is clicked. Reads a local
	 * file under C:\Emerson whose pages are separated by '$' (alternating CGI
	 * name and page content). If the user name and password stored in the
	 * identification page differ from the current ones, that page is sent
	 * first. Then every non-empty page is posted to its CGI; the upload stops
	 * at the first page that fails.
	 * 
	 * If an exception happens the upload is halted.
	 */
	public void action4() {
		try {
			int bufferSize = 512, j, length, count, k, l;
			String fileContent = "", fileName;
			String[] tempStrings;
			File jf;
			byte[] buffer = new byte[bufferSize];
			FileInputStream r = null;
			String separator = File.separator.equalsIgnoreCase("\\") ? (File.separator+File.separator)
					: File.separator; // Set separator for use in building record
										// files.

			// Test if username and password are cool
			if (testIdentity() == false)
				return;
			// Get a file name from the user
			fileName = JOptionPane.showInputDialog(null,
					aLanguagePack.fileLocation, aLanguagePack.fileSelection,
					JOptionPane.PLAIN_MESSAGE);
			// Back out if directed to
			if (fileName == null) {
				return;
			} else if (fileName.length() == 0) {
				JOptionPane.showMessageDialog(null, aLanguagePack.fileInvalid,
						aLanguagePack.fileSelection,
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			jf = new File("C:" + separator + "Emerson" + separator + fileName);
			if (jf.exists() == false) {
				JOptionPane.showMessageDialog(null, aLanguagePack.fileNotFound,
						aLanguagePack.fileSelection,
						JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				try {
					// Decoded once complete, so no character is split between reads
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					r = new FileInputStream(jf);
					count = r.read(buffer, 0, 512);
					bytes.write(buffer, 0, count);
					length = r.available();
					while (length != 0) {
						count = r.read(buffer, 0, (length > bufferSize ? bufferSize
								: length));
						bytes.write(buffer, 0, count);
						length = r.available();
					}
					r.close();
					fileContent += bytes.toString("UTF8");
				} catch (Exception e5) {
					e5.printStackTrace();
				}

				// Pages are separated by '$'
				tempStrings = fileContent.split("\\$");
				String passwordString;
				if (applet.logPermissionCgi.startsWith("/applcf.cgi"))
					passwordString = "ncidi06";
				else
					passwordString = "ncidi10";

				// Find the identification page
				k = 1;
				while (k < tempStrings.length) {
					if (tempStrings[k].startsWith("/dispcf.cgi"))
						break;
					k += 2;
				}
				String refTag = tempStrings[k + 1];
				String[] fields = refTag.split("&");

				// Find user name and password
				l = 0;
				while (l < fields.length) {
					if (fields[l].startsWith("ncidi03"))
						break;
					++l;
				}
				j = 0;
				while (j < fields.length) {
					if (fields[j].startsWith(passwordString))
						break;
					++j;
				}

				// Send identification
				if (idAndPwd.compareTo(fields[j].substring(8) + ":"
						+ fields[l].substring(8)) != 0) {
					if (sendAPage(tempStrings[k], fields[l] + "&"
							+ fields[j] + "&") == false) {
						JOptionPane.showMessageDialog(null,
								aLanguagePack.passwordNotSet
										+ aLanguagePack.downloadConfigTerminated,
								aLanguagePack.uploadConfigInformation,
								JOptionPane.INFORMATION_MESSAGE);
						return;
					} else {
						idAndPwd = fields[j].substring(8) + ":"
								+ fields[l].substring(8);
						JOptionPane.showMessageDialog(null,
								aLanguagePack.passwordSet + idAndPwd,
								aLanguagePack.uploadConfigInformation,
								JOptionPane.INFORMATION_MESSAGE);

					}
				}

				// Upload every non-empty page
				boolean codeIsGood = true;
				for (k = 0; codeIsGood && k < (tempStrings.length - 1) / 2; ++k) {
					if (tempStrings[2 * k + 2].length() != 0) {
						codeIsGood = sendAPage(tempStrings[2 * k + 1],
								tempStrings[2 * k + 2]);
					}
				}
				if (codeIsGood) {
					JOptionPane.showMessageDialog(null,
							aLanguagePack.uploadConfigTerminated,
							aLanguagePack.uploadConfigInformation,
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Invoked when "Upload Language" button is clicked. After the identity
	 * check the upload is done by an UploadThread.
	 */
	public void action5() {
		// Test if username and password are cool
		if (testIdentity() == false)
			return;
		UploadThread ut = new UploadThread(this);
		ut.start();
	}

	/**
	 * Fetches /log.txt from the host, skips the HTTP header, and parses each
	 * line's timestamp (MM/DD/YY HH:MM in the first field) and first value.
	 * Lines whose numbers cannot be parsed are skipped. The result is shown in
	 * an EmersonFrame.
	 */
	public void action6() {
		int rows; // Rows in EmersonFrame input
		int j = 0; // Number of parsed rows
		float[][] values; // Parsed values
		long[] times; // Time of each parsed row
		Socket clientSocket; // Connection to the host
		PrintWriter pw; // Create a suitable writer
		InputStream input; // Answer of the host
		String logTxt; // Read the file into here
		int logStart, logEnd; // Start and end of the current line
		String line; // Simple string to hold a line
		String[] fields; // Fields of a line
		long timestamp; // Timestamp of a line
		int year, month, day, hour,
				minute; // Things used in date calculation

		rows = 2880;
		values = new float[1][rows];
		times = new long[rows];
		try {
			// Test if username and password are cool
			if (testIdentity() == false)
				return;
			clientSocket = getSocket(ipAddress, 80);
			if (clientSocket == null) {
				JOptionPane.showMessageDialog(null, ipAddress
						+ aLanguagePack.identificationUnreachable,
						aLanguagePack.identification,
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			pw = new PrintWriter(new OutputStreamWriter(clientSocket
					.getOutputStream()));
			input = clientSocket.getInputStream();
			pw.write("GET /log.txt HTTP/1.0\nAuthorization: Basic "
					+ new Base64Converter(idAndPwd).convert() + "\n" + "\n");
			pw.flush();
			byte[] b = new byte[1024];
			String s = "";
			int cnt = 1;
			// Repetitive grab of data from the host. Ends at the end of the
			// stream
			while (cnt != -1) {
				Thread.sleep(100);
				cnt = input.read(b, 0, 1024);
				if (cnt != -1)
					s += new String(b, 0, cnt, "UTF8");
			}
			logStart = 0;
			logEnd = 0;
			j = 0;
			// Skip the header lines up to and including the blank line
			do {
				logEnd = s.indexOf("\r", logStart);
				if (logEnd == -1)
					line = s.substring(logStart);
				else
					line = s.substring(logStart, logEnd);
				if (logEnd == -1)
					break;
				logStart = logEnd + 2;
				if (line.length() == 0)
					break;
			} while (true);
			do {
				logEnd = s.indexOf("\r", logStart);
				if (logEnd == -1)
					line = s.substring(logStart);
				else
					line = s.substring(logStart, logEnd);
				if (line.length() == 0)
					break;
				fields = line.split(";");
				try {
					year = Integer.parseInt(fields[0]
							.substring(6, 8).trim(), 10);
					month = Integer.parseInt(fields[0]
							.substring(0, 2).trim(), 10);
					day = Integer.parseInt(fields[0].substring(3,
							5).trim(), 10);
					hour = Integer.parseInt(fields[0].substring(9, 11).trim(),
							10);
					minute = Integer.parseInt(fields[0].substring(12, 14)
							.trim(), 10);
					GregorianCalendar gc = new GregorianCalendar(2000
							+ year, month - 1,
							day, hour, minute);
					timestamp = gc.getTimeInMillis();

					values[0][j] = Float.valueOf(fields[1].trim());
					times[j] = timestamp;
					++j;
				} catch (NumberFormatException nfe) {
					// Skip lines that hold no valid numbers
				}
				if (logEnd == -1)
					break;
				else
					logStart = logEnd + 2;
			} while (true);

			pw.close();
			input.close();
			clientSocket.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		new EmersonFrame(applet.graphicsLabels, (new String[] { "Record" }),
				values, times);
	}

	/**
	 * Reads a local log file (UTF-16LE) under C:\Emerson in a separate thread
	 * and shows it in an EmersonFrame. A progress frame is shown while the
	 * lines are counted and while the data is parsed.
	 */
	public void action7() {
		Runnable runnable = new Runnable() {
			public void run() {
				int dc; // Data columns for graphic elements
				int j = 0; // Number of parsed rows
				int k = 0; // Character read, later column counter
				int lc = 0; // Number of lines in the file
				int lcv = 0; // Characters read, for the progress bar
				float[][] values = null; // Parsed values
				long[] times = null; // Time of each parsed row
				String[] rowheaders = null; // Column headers from the file
				InputStreamReader r; // Reader for the local file
				String line = null; // Simple string to hold a line
				String[] fields; // Fields of a line
				String fileName; // String containing file name
				File jf;
				String separator = File.separator.equalsIgnoreCase("\\") ? (File.separator+File.separator)
						: File.separator; // Set separator for use in building
											// record files.
				long timestamp; // Timestamp of a line
				int hours, minutes, seconds; // Things used in time calculation
				JProgressFrame pm; // Progress feedback, can be cancelled

				try {
					// Test if username and password are cool
					if (testIdentity() == false)
						return;
					fileName = JOptionPane.showInputDialog(null,
							aLanguagePack.fileLocation,
							aLanguagePack.fileSelection,
							JOptionPane.PLAIN_MESSAGE);
					// Back out if directed to
					if (fileName == null) {
						return;
					} else if (fileName.length() == 0) {
						JOptionPane.showMessageDialog(null,
								aLanguagePack.fileInvalid,
								aLanguagePack.fileSelection,
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					jf = new File("C:" + separator + "Emerson" + separator
							+ fileName);
					if (jf.exists() == false) {
						JOptionPane.showMessageDialog(null,
								aLanguagePack.fileNotFound,
								aLanguagePack.fileSelection,
								JOptionPane.ERROR_MESSAGE);
						return;
					} else {
						// UTF-16: two bytes for each character counted below
						int maximum = (int) (jf.length() / 2L);
						pm = new JProgressFrame("Status", "Progress");
						pm.setProgressString("1/2");
						pm.setProgressMaximum(maximum);
						r = new InputStreamReader(new FileInputStream(jf),
								"UnicodeLittle");
						// Count the lines to size the data arrays
						while (((k = r.read()) != -1) && !pm.isCancelled()) {
							if ((char) k == '\r')
								++lc;
							++lcv;
							pm.setProgressValue(lcv);
						}
						if (pm.isCancelled()) {
							r.close();
							pm.closeWindow();
							return;
						}
						pm.setProgressIndeterminate(true);
						-- lc;
						r.close();
						if (lc < 5) {
							JOptionPane.showMessageDialog(null,
									aLanguagePack.fileInvalid,
									aLanguagePack.fileSelection,
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						r = new InputStreamReader(new FileInputStream(jf),
								"UnicodeLittle");
						// First line holds the column headers
						line = getALine(r);
						if ((line != null) && (line.startsWith("Time"))) {
							fields = line.split(";");
							dc = fields.length - 1;
							if (fields.length < 2) {
								r.close();
								JOptionPane.showMessageDialog(null,
										aLanguagePack.fileInvalid,
										aLanguagePack.fileSelection,
										JOptionPane.ERROR_MESSAGE);
								return;
							}
							values = new float[dc][lc];
							times = new long[lc];
							rowheaders = new String[dc];
							for (k = 0; k < dc; ++k)
								rowheaders[k] = fields[k + 1];
						} else {
							r.close();
							JOptionPane.showMessageDialog(null,
									aLanguagePack.fileInvalid,
									aLanguagePack.fileSelection,
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						pm.setProgressIndeterminate(false);
						pm.setProgressString("2/2");
						pm.setProgressMaximum(lc);
						// Main reading loop
						while (((line = getALine(r)) != null)
								&& !pm.isCancelled()
								&& (line.length() != 0)) {
							fields = line.split(";");
							try {
								// Timestamp is HH:MM:SS in the first field
								hours = Integer.parseInt(
										fields[0].substring(0, 2).trim(), 10);
								minutes = Integer.parseInt(
										fields[0].substring(3, 5).trim(), 10);
								seconds = Integer.parseInt(
										fields[0].substring(6, 8).trim(), 10);
								GregorianCalendar gc = new GregorianCalendar(
										0, 0, 0, hours, minutes, seconds);
								timestamp = gc.getTimeInMillis();
								for (k = 0; k < dc; ++k)
									values[k][j] = Float.parseFloat(
											fields[k + 1].trim());
								times[j] = timestamp;
								++j;
								pm.setProgressValue(j);
							} catch (NumberFormatException nfe) {
								// Skip lines that hold no valid numbers
							}
						}
						r.close();
						if (pm.isCancelled()) {
							pm.closeWindow();
							return;
						}
						pm.closeWindow();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				new EmersonFrame(applet.graphicsLabels, rowheaders, values,
						times);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Posts the given content to a CGI on the host.
	 * 
	 * @param cgi
	 *            Path of the CGI to post to.
	 * @param content
	 *            Content to post.
	 * @return Return code. Boolean true implies OK; false implies something
	 *         failed.
	 */
	public boolean sendAPage(String cgi, String content) {
		try {
			byte[] b = new byte[4096];

			if (cgi == null || !cgi.endsWith(".cgi")) {
				JOptionPane.showMessageDialog(null,
						aLanguagePack.uploadConfigInvalidRQ,
						aLanguagePack.uploadConfigInformation,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Connect to the host
			Socket clientSocket = getSocket(ipAddress, 80);
			// Not being able to contact host: inform user and back out
			if (clientSocket == null) {
				JOptionPane.showMessageDialog(null, ipAddress
						+ aLanguagePack.identificationUnreachable,
						aLanguagePack.identification,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(
					clientSocket.getOutputStream()));
			InputStream input = clientSocket.getInputStream();
			pw
					.write("POST "
							+ cgi
							+ " HTTP/1.0\n"
							+ "Authorization: Basic "
							+ new Base64Converter(idAndPwd).convert() + "\n"
							+ "Content-Length: " + content.length() + "\n" + "\n"
							+ content);
			pw.flush();
			String s1 = "";
			int cnt;
			cnt = input.read(b, 0, 512);
			s1 += new String(b, 0, cnt, "UTF8");
			cnt = input.available();
			while (cnt != 0) {
				cnt = input.read(b, 0, Math.min(cnt, b.length));
				s1 += new String(b, 0, cnt, "UTF8");
				cnt = input.available();
			}
			clientSocket.close();
			if (s1.startsWith("HTTP/1.0 200 OK"))
				return true;
			else {
				// Rejected: forget the credentials and report the status code
				idAndPwd = null;
				JOptionPane.showMessageDialog(null, "Code "
						+ s1.substring(9, 12) + " for " + cgi + "\n"
						+ aLanguagePack.uploadConfigInvalidRP,
						aLanguagePack.uploadConfigInformation,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e
					+ "during upload. Upload aborted.", "Quick Sender "
					+ "Information", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Gets identification (user name and password) from the user if none is
	 * known yet, checks it against the host and checks the file permissions
	 * for C:\Emerson.
	 * 
	 * @return True if the identification was accepted and the permissions are
	 *         granted.
	 */
	public boolean testIdentity() {
		Socket clientSocket = null; // Handle for TCP/IP interaction
		int k; // Connection attempts
		PrintWriter pw; // Stream of field data
		byte[] answer = new byte[1024];

		// Get identification
		try {
			if (idAndPwd == null) {
				JLabel prompt = new JLabel(
						aLanguagePack.identificationPassword);
				prompt.setBounds(0, 0, 240, 20);
				JLabel usernameLabel = new JLabel(aLanguagePack.username);
				usernameLabel.setBounds(0, 30, 80, 20);
				JTextField usernameField = new JTextField(20);
				usernameField.setFont(applet.arialFontP);
				usernameField.setBounds(90, 30, 150, 20);
				JLabel passwordLabel = new JLabel(aLanguagePack.password);
				passwordLabel.setBounds(0, 60, 80, 20);
				JPasswordField passwordField = new JPasswordField(20);
				passwordField.setFont(applet.arialFontP);
				passwordField.setBounds(90, 60, 150, 20);

				passwordField.setEchoChar('*');
				JPanel panel = new JPanel();
				panel.setLayout(null);
				panel.add(prompt);
				panel.add(usernameLabel);
				panel.add(passwordLabel);
				panel.add(passwordField);
				panel.add(usernameField);
				panel.setPreferredSize(new Dimension(240, 85));
				JOptionPane jop = new JOptionPane(panel,
						JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
				jop.createDialog(null, aLanguagePack.identification).show();
				Object choice = jop.getValue();
				// Dialog closed without a choice: abort
				if (choice == null)
					return false;
				// Just cancel, no problem: just abort
				if (((Integer) choice).intValue() != JOptionPane.OK_OPTION)
					return false;

				idAndPwd = usernameField.getText() + ":"
						+ new String(passwordField.getPassword());
				if ((idAndPwd == null) || (idAndPwd.length() == 0)) {
					idAndPwd = null;
					JOptionPane.showMessageDialog(null,
							aLanguagePack.identificationInvalid,
							aLanguagePack.identification,
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			// Try to connect up to three times
			k = 0;
			while (k < 3) {
				try {
					clientSocket = new Socket(ipAddress, 80);
					break;
				} catch (Exception socE) {
					// Inform console
					socE.printStackTrace();
					++k;
				}
			}
			// Not being able to contact host: inform user and back out
			if (k == 3) {
				JOptionPane.showMessageDialog(null, ipAddress
						+ aLanguagePack.identificationUnreachable,
						aLanguagePack.identification,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			pw = new PrintWriter(new OutputStreamWriter(clientSocket
					.getOutputStream()));
			InputStream input = clientSocket.getInputStream();
			pw
					.write("POST /dispcf.cgi HTTP/1.0\nAuthorization: Basic "
							+ new Base64Converter(idAndPwd).convert()
							+ "\n"
							+ "Content-Length: 9\n"
							+ "\n" + "ncizz99=" + String.valueOf(lpf.status));
			pw.flush();
			// Read the response
			String s1 = "";
			int cnt;
			cnt = input.read(answer, 0, 512);
			s1 += new String(answer, 0, cnt, "UTF8");
			cnt = input.available();
			while (cnt != 0) {
				cnt = input.read(answer, 0, Math.min(cnt, answer.length));
				s1 += new String(answer, 0, cnt, "UTF8");
				cnt = input.available();
			}
			pw.close();
			input.close();
			clientSocket.close();
			// Identification accepted: check the file permissions
			if (s1.startsWith("HTTP/1.0 200 OK")) {

				SecurityManager sm = System.getSecurityManager();
				if (sm != null) {
					FilePermission recPerm1 = new FilePermission(
							"C:\\Emerson", "read");
					sm.checkPermission(recPerm1);
					FilePermission recPerm = new FilePermission(
							"C:\\Emerson\\*",
							"read, write");
					sm.checkPermission(recPerm);
				} else {
					throw new SecurityException("Access to Security Manager "
							+ "denied.");
				}
				return true;
			} else {
				idAndPwd = null;
				JOptionPane.showMessageDialog(null,
						aLanguagePack.identificationInvalid,
						aLanguagePack.identification, JOptionPane.WARNING_MESSAGE);
				return false;
			}
		} catch (SecurityException se) {
			se.printStackTrace();
			JOptionPane.showMessageDialog(null, se.getMessage(),
					aLanguagePack.fileSelection, JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Tests two strings for equality, character by character.
	 * 
	 * @param s
	 *            First string
	 * @param s1
	 *            Second string
	 * @return Boolean true if strings are equal.
	 */
	public boolean compareStrings(String s, String s1) {
		int j = 0;
		if (s.length() != s1.length())
			return false;
		else {
			for (j = 0; j < s.length(); ++j) {
				if (s.charAt(j) != s1.charAt(j))
					return false;
			}
		}
		return true;
	}

	/**
	 * Copies bytes from one array into another at a given position.
	 * 
	 * @param pasteTo
	 *            The destination for the copy.
	 * @param pasteFrom
	 *            Source to be copied.
	 * @param startPasteLocation
	 *            At what position in the paste to begin.
	 * @param numberOfBytesToCopy
	 *            How many entries to copy.
	 */
	public void copyBytes(byte[] pasteTo, byte[] pasteFrom,
			int startPasteLocation, int numberOfBytesToCopy) {
		for (int j = 0; j < numberOfBytesToCopy; ++j) {
			pasteTo[j + startPasteLocation] = pasteFrom[j];
		}
	}

	/**
	 * Returns a socket to a given host, if one is available.
	 * 
	 * @param IP
	 *            Host to connect to.
	 * @param port
	 *            Port value.
	 * 
	 * @return A Socket object, or null if one cannot be gotten.
	 */
	public Socket getSocket(String IP, int port) {

		Socket sc = null;
		int j = 0;

		// Try three times, waiting five seconds between attempts; then bail
		// and let the GUIs and such do their thing
		while (j < 3) {
			try {
				sc = new Socket(IP, port);
			} catch (Exception ie) {
				++j;
				if (j < 3) {
					try {
						Thread.sleep(5000);
					} catch (Exception ez) {
						ez.printStackTrace();
					}
				}
				continue;
			}
			break;
		}
		if (j == 3)
			sc = null;
		return sc;
	}

	/**
	 * Read the current line from a reader. The line ends at '\r'; the
	 * character after it is skipped.
	 * 
	 * @param lr
	 *            InputStreamReader instance.
	 * @return The return string, or null if reading failed.
	 */
	public String getALine(InputStreamReader lr) {
		int j = 0;
		String s = "";
		try {
			while (((j = lr.read()) != -1) && ((char) j != '\r')) {
				s += Character.toString((char) j);
			}
			j = lr.read();
		} catch (Exception e) {
			return null;
		}

		return s;
	}
}
