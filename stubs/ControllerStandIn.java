/*
 * Stand-in for the refrigeration controller (a device, not rebuilt here): a plain replacement of
 * its value port and its embedded web server, as the applet uses them.
 *
 * Run from the project's root: java stubs/ControllerStandIn.java [--port 4000] [--web target]
 *     [--bind 127.0.0.1] [--values stubs/values.properties] [--config stubs/config.txt]
 *
 * Value port: "page 0" answers the registers of the values file (read again at every poll), the
 * clock as registers 08 to 13 and the logging switch as 14; "cfpg N" answers configuration page N,
 * seeded from the config file, written as "Download configuration" saves it; LPDP stores an
 * uploaded language file in the web folder as pagdic.jar or mailFile.txt.
 * HTTP on port 80: POST to a page's CGI sets that page's fields, GET serves the files of the web
 * folder, else those of stubs/web. The user and password are the fields ncidi10 and ncidi03 of the
 * page /dispcf.cgi; the CGIs and /log.txt need them. Logging is the field ncise07 of /srvice.cgi.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ControllerStandIn
{
	static String web = "target";
	static String valuesFile = "stubs/values.properties";
	/** configuration pages: CGI name to its fields, in page order */
	static final Map<String, Map<String, String>> pages = new LinkedHashMap<>();

	public static void main(String[] args) throws Exception
	{
		int port = 4000;
		String bind = "127.0.0.1";
		String config = "stubs/config.txt";
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--web")) web = args[i + 1];
			else if (args[i].equals("--bind")) bind = args[i + 1];
			else if (args[i].equals("--values")) valuesFile = args[i + 1];
			else if (args[i].equals("--config")) config = args[i + 1];
		}
		String[] parts = new String(Files.readAllBytes(new File(config).toPath()), StandardCharsets.UTF_8).trim().split("\\$");
		for (int i = 1; i + 1 < parts.length; i += 2)
		{
			Map<String, String> fields = new LinkedHashMap<>();
			setFields(fields, parts[i + 1], true);
			pages.put(parts[i], fields);
		}
		final ServerSocket values = new ServerSocket(port, 50, InetAddress.getByName(bind));
		final ServerSocket http = new ServerSocket(80, 50, InetAddress.getByName(bind));
		System.out.println("Controller stand-in: value port " + bind + ":" + port + ", HTTP " + bind + ":80, web folder " + web);
		new Thread(() -> serve(values, false)).start();
		serve(http, true);
	}

	static void serve(ServerSocket server, boolean http)
	{
		while (true)
		{
			try
			{
				Socket s = server.accept();
				new Thread(() -> {
					try
					{
						if (http) http(s);
						else values(s);
					}
					catch (IOException e)
					{
						System.err.println(e);
					}
					finally
					{
						try { s.close(); } catch (IOException e) { }
					}
				}).start();
			}
			catch (IOException e)
			{
				System.err.println(e);
			}
		}
	}

	static void setFields(Map<String, String> fields, String content, boolean add)
	{
		for (String pair : content.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0 && (add || fields.containsKey(pair.substring(0, eq))))
				fields.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
	}

	/** requests ending in NUL, or fixed 300-byte LPDP commands when the first bytes are LPDP */
	static void values(Socket s) throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		OutputStream out = s.getOutputStream();
		byte[] cmd = new byte[300];
		in.readFully(cmd, 0, 4);
		if (new String(cmd, 0, 4, StandardCharsets.US_ASCII).equals("LPDP"))
		{
			in.readFully(cmd, 4, 296);
			lpdp(in, out, cmd);
			return;
		}
		StringBuilder request = new StringBuilder(new String(cmd, 0, 4, StandardCharsets.US_ASCII));
		int c;
		while ((c = in.read()) != -1)
		{
			if (c != 0)
			{
				request.append((char) c);
				continue;
			}
			String answer;
			if (request.toString().startsWith("cfpg"))
				answer = page(Integer.parseInt(request.substring(4).trim()));
			else
				answer = registers();
			out.write(answer.getBytes(StandardCharsets.UTF_8));
			out.flush();
			request.setLength(0);
		}
	}

	static String registers() throws IOException
	{
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(new File(valuesFile).toPath()))
		{
			p.load(in);
		}
		LocalDateTime now = LocalDateTime.now();
		int[] clock = {now.getSecond(), now.getMinute(), now.getHour(), now.getYear() % 100, now.getDayOfMonth(), now.getMonthValue()};
		for (int i = 0; i < clock.length; i++)
			p.setProperty(String.format("%02d", 8 + i), String.format("%02d", clock[i]));
		synchronized (pages)
		{
			p.setProperty("14", "1".equals(pages.get("/srvice.cgi").get("ncise07")) ? "-1" : "0");
		}
		StringBuilder answer = new StringBuilder();
		for (int r = 1; r <= 18; r++)
			answer.append(String.format("nvomo%02d=%s&", r, p.getProperty(String.format("%02d", r), "0").trim()));
		return answer.toString();
	}

	static String page(int n)
	{
		synchronized (pages)
		{
			int i = 0;
			for (Map.Entry<String, Map<String, String>> page : pages.entrySet())
				if (i++ == n)
				{
					StringBuilder answer = new StringBuilder("$" + page.getKey() + "$");
					for (Map.Entry<String, String> field : page.getValue().entrySet())
						answer.append(field.getKey()).append('=').append(field.getValue()).append('&');
					return answer.toString();
				}
		}
		return "xxx";
	}

	/** LPDP FILE name, SIZE n, DATA n data..., STOP; each command is answered with OK at bytes 10-11 */
	static void lpdp(DataInputStream in, OutputStream out, byte[] cmd) throws IOException
	{
		String target = null;
		int size = 0;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		while (true)
		{
			String command = new String(cmd, StandardCharsets.ISO_8859_1);
			String word = command.substring(5, 9);
			boolean ok = true;
			if (word.equals("FILE"))
			{
				target = command.startsWith("language.jar", 10) ? "pagdic.jar" : command.startsWith("language.txt", 10) ? "mailFile.txt" : null;
				ok = target != null;
				data.reset();
			}
			else if (word.equals("SIZE"))
				size = Integer.parseInt(command.substring(10, 15).trim());
			else if (word.equals("DATA"))
				data.write(cmd, 16, Integer.parseInt(command.substring(10, 15).trim()));
			else if (word.equals("STOP"))
			{
				ok = target != null && data.size() == size;
				if (ok)
					Files.write(new File(web, target).toPath(), data.toByteArray());
			}
			out.write(("LPDP " + word + " " + (ok ? "OK" : "NO")).getBytes(StandardCharsets.US_ASCII));
			out.flush();
			try
			{
				in.readFully(cmd);
			}
			catch (IOException end)
			{
				return;
			}
		}
	}

	static String line(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}

	static void http(Socket s) throws IOException
	{
		InputStream in = new BufferedInputStream(s.getInputStream());
		String[] request = line(in).split(" ");
		String authorization = null;
		int length = 0;
		for (String header = line(in); header.length() > 0; header = line(in))
		{
			String name = header.substring(0, Math.max(header.indexOf(':'), 0)).trim();
			String value = header.substring(header.indexOf(':') + 1).trim();
			if (name.equalsIgnoreCase("Authorization") && value.startsWith("Basic "))
				authorization = new String(Base64.getDecoder().decode(value.substring(6)), StandardCharsets.ISO_8859_1);
			else if (name.equalsIgnoreCase("Content-Length"))
				length = Integer.parseInt(value);
		}
		byte[] body = new byte[length];
		new DataInputStream(in).readFully(body);
		String path = request.length > 1 ? request[1].replaceFirst("\\?.*", "") : "/";
		String status = "200 OK";
		byte[] content = new byte[0];
		synchronized (pages)
		{
			Map<String, String> id = pages.get("/dispcf.cgi");
			boolean authorised = (id.get("ncidi10") + ":" + id.get("ncidi03")).equals(authorization);
			File file = new File(web, path);
			if (!file.isFile())
				file = new File("stubs/web", path);
			if (request[0].equals("POST"))
			{
				if (!pages.containsKey(path))
					status = "404 Not Found";
				else if (!authorised)
					status = "401 Unauthorized";
				else
					setFields(pages.get(path), new String(body, StandardCharsets.ISO_8859_1), false);
			}
			else if (!file.isFile())
				status = "404 Not Found";
			else if (path.equals("/log.txt") && !authorised)
				status = "401 Unauthorized";
			else
				content = Files.readAllBytes(file.toPath());
		}
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.0 " + status + "\r\nContent-Length: " + content.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		if (!request[0].equals("HEAD"))
			out.write(content);
		out.flush();
		s.shutdownOutput();
		// reads what the client still sends until it closes, so that no reset cuts the answer
		while (in.read() != -1)
		{
		}
	}
}
