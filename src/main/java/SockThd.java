import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Repeatedly sends dataToSend to the applet's host and copies the station values found in each
 * answer into all_data.
 */
class SockThd
    extends Thread
{
    public EmersonApplet app;
    private Socket socket;
    private String dataToSend;
    private String s_from_server;
    private PrintWriter to_server;
    private InputStream from_server;
    private int        periodicityOfUpdate;
    private long    timeOfCommunication;

    public SockThd(EmersonApplet app, String dataToSend)
    {
        this.app = app;
        this.dataToSend = dataToSend;
    }

    public void run ()
    {
        int         n;
        int         status = 0;
        int         position = 0;
        int         pos_Deb = 0;
        int         pos_Fin = 0;
        int         maxConnectAttempt = 3;
        byte[]        answerBuf = new byte[1536];

        // Start the timer.
        this.periodicityOfUpdate = 1000;
        this.timeOfCommunication = 0;

        try
        {
            // PORT must parse as an integer; otherwise the general catch below stops transmission
            // and shows the error.
            int port = Integer.parseInt(this.app.getParameter("PORT"));
            String host = this.app.getCodeBase().getHost();

            // Spins without sleeping until another thread sets transmitting.
            while (!this.app.transmitting)
            {
                // Do nothing ... wait until transmission is set as true.
            }

            // First loop is to try to create a socket to the host.
            int    count = 0;
            // At most three attempts, 10 s apart, with no pause after the last one, so about 20 s
            // of waiting before giving up.
            while (count < maxConnectAttempt)
            {
                try
                {
                    this.socket = new Socket(host, port);
                    // Connection has succeeded, we leave immediately.
                    break;
                }
                catch (Exception exception)
                {
                    // Connection failed.
                    count++;
                    this.app.showStatus(count + " failed attempt(s)." + exception);
                    // Don't wait after the last attempt.
                    if (count < maxConnectAttempt)
                    {
                        try
                        {
                            sleep(10000);
                        }
                        catch (Exception e)
                        {
                            System.err.println(e + " in sockthd");
                            // Interrupted by destroy(): end the thread instead of connecting again.
                            return;
                        }
                        continue;
                    }
                }
            }

            // count reaches the limit only when every attempt failed, because a success breaks out
            // with count still lower.
            if (count == maxConnectAttempt)
            {
                // All connection attempts have failed. Give up and abort.
                this.app.transmitting = false;
                this.app.showStatus("Host: " + host + " is unreachable. Communication aborted, no further attempts");
                return;
            }

            this.to_server = new PrintWriter(new OutputStreamWriter(this.socket.getOutputStream()));
            this.from_server = this.socket.getInputStream();

            while (this.app.transmitting)
            {
                synchronized (this.app.all_data)
                {
                    this.to_server.write(this.dataToSend);
                    this.to_server.flush();
                }

                // To set the periodicity of communication to be respected.
                if (this.periodicityOfUpdate - (System.currentTimeMillis() - this.timeOfCommunication) > 0)
                {
                    sleep(this.periodicityOfUpdate - (System.currentTimeMillis() - this.timeOfCommunication));
                }
                this.timeOfCommunication = System.currentTimeMillis();

                synchronized (this.app.all_data)
                {
                    this.s_from_server = "";
                    // The bytes are decoded once complete, so no character is split between reads.
                    ByteArrayOutputStream received = new ByteArrayOutputStream();
                    // Start reading data
                    position = from_server.read(answerBuf, 0, 512);

                    // read returns -1 at end of stream; the write then throws, ending the thread
                    // through the general catch.
                    received.write(answerBuf, 0, position);
                    // Drains only bytes already available, without blocking. Later bytes are read
                    // in the next cycle.
                    n = this.from_server.available();

                    while (n != 0)
                    {
                        n = this.from_server.read(answerBuf, 0, Math.min(n, answerBuf.length));
                        received.write(answerBuf, 0, n);
                        n = this.from_server.available();
                    }
                    this.s_from_server += received.toString("UTF8");
                    // Coordinates each stations with the server (i.e. knowledge about their availability).
                    this.app.newDataRows = 0;
                    // Walks stations from last to first so station i ends in bit i. With three
                    // stations where 0 and 2 answer, newDataRows goes 1, 2, 5 (binary 101). A long
                    // holds 64 stations; earlier bits shift out beyond that.
                    for (int i = this.app.nblg - 1; i >= 0; i--)
                    {
                        // app.newDataRows collects, one bit per station, which stations are present
                        // in the answer.
                        position = this.s_from_server.indexOf(this.app.all_data[i][0]);
                        this.app.newDataRows = this.app.newDataRows << 1;
                        if (position != -1)
                        {
                            this.app.newDataRows++;

                            // The value starts one character after the station name and ends
                            // before the next '&'. For "ST1=42&", pos_Deb is 4, pos_Fin is 6 and
                            // the value is "42".
                            pos_Deb = position + this.app.all_data[i][0].length() + 1;
                            pos_Fin = this.s_from_server.indexOf("&",pos_Deb);
                            if (pos_Fin == -1)
                            {
                                // If data not readable, acknowledge it.
                                this.app.all_data[i][1] = "NAK";
                            }
                            else
                            {
                                // Store the available data.
                                this.app.all_data[i][1] = this.s_from_server.substring(pos_Deb,pos_Fin);
                            }
                        }
                    }
                    
                    System.out.println("FINAL:" + this.s_from_server);
                    // Set after every parsed answer and cleared when the loop ends or the thread
                    // is interrupted.
                    this.app.transOK = true;

                    // Indicator of communication progress.
                    if (status == 0) this.app.showStatus(" ¦");
                    else if (status == 1) this.app.showStatus("<");
                    else if (status == 2) this.app.showStatus("=");
                    else this.app.showStatus(">");
                    // status cycles 0 to 3, choosing the next progress character.
                    if (status < 3) status++;
                    else status = 0;
                }
            }

            // Normal exit, reached once transmitting becomes false.
            this.app.transOK = false;

            this.to_server.close();
            this.from_server.close();
            this.socket.close();

            System.out.println("Socket is closed.");
        }
        catch (InterruptedException iex)
        {
            // Handles properly the death of the thread (after user click for example).
            this.app.transOK = false;
            // Only the pacing sleep can raise this, since the connect loop catches its own sleep,
            // so the streams and socket exist here.
            try
            {
                this.to_server.close();
                this.from_server.close();
                this.socket.close();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            System.out.println("Interruption of communication thread.");
            return;
        }
        catch (Exception ex)
        {
            this.app.transmitting = false;
            this.app.showStatus("Communication error:" + ex);
            System.err.println(ex);
            try
            {
                if (this.socket != null) this.socket.close();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            return;
        }

        System.out.println("Death of communication thread.");
    }

    public void setDataToSend(String        dataToSend)
    {
        this.dataToSend = dataToSend;
    }

    public String getSFromServer()
    {
        return this.s_from_server;
    }
}
