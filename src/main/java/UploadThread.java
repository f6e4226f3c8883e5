import emerson.graphics.JProgressFrame;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Lets the user pick a language, uploads two files for it to the device, then fetches each back
 * over HTTP and compares it byte by byte.
 */
class UploadThread
    extends Thread
{
    LPActionListener lpa = null;
    int    inUse = 0;

    public UploadThread(LPActionListener lpa)
    {
        super();

        this.lpa = lpa;
    }

    public void run()
    {
        FileInputStream    fis = null;
        FileInputStream    uploadedIn = null;
        FileInputStream    downloadedIn = null;
        FileOutputStream    fos = null;
        File            f = null;
        File            downloadFile = null;
        InputStream        is = null;
        OutputStream    os = null;
        InputStream        httpIn = null;
        OutputStream    httpOut = null;
        Socket            s = null;
        Socket            httpSocket = null;
        int                max = 0;
        int                x = 0;
        int                y = 0;
        int                n = 0;
        int                flagReturn = 0;
        String            toSend = null;
        byte[]            buffer = new byte[300];
        byte[]            bufferCmd = new byte[300];
        byte[]            temp = null;
        JProgressFrame    jpf = null;


        if (this.inUse == 1)
        {
            return;
        }
        // A second run on the same object returns at once while inUse is 1.
        this.inUse = 1;

        // Select the appropriate language file.
        try
        {
            // Dynamic generation of the available languages for upload.
            String        dirPath = "C:" + File.separator + "Emerson" + File.separator;
            // With a backslash separator, each separator is written twice; otherwise once.
            if (File.separator.equalsIgnoreCase("\\"))
            {
                dirPath = "C:" + File.separator + File.separator  + "Emerson" + File.separator + File.separator;
            }
            else
            {
                dirPath = "C:" + File.separator + "Emerson" + File.separator;
            }
            // listFiles returns null when the directory does not exist; the length access then
            // throws and the outer catch prints it.
            File[]        listFile = new File(dirPath).listFiles();
            // Sized for every file in the directory. Unused slots stay null and are skipped below.
            String[]    rangeArray = new String[listFile.length];

            for (int i = 0; i < listFile.length; i++)
            {
                // The two characters after "pagdic_" plus multilanguageRangeIdent are the language
                // code. With identifier "AB", "pagdic_ABfr.jar" gives "fr". A shorter name throws.
                if (listFile[i].getName().startsWith("pagdic_" + this.lpa.applet.multilanguageRangeIdent))
                {
                    rangeArray[y] = listFile[i].getName().substring(7 + this.lpa.applet.multilanguageRangeIdent.length(), 9 + this.lpa.applet.multilanguageRangeIdent.length());
                    y++;
                }
            }

            // Once the ranges have been found, check if there is a mail language file waiting in correspondence of those languages.
            for (int l = 0; l < rangeArray.length; l++)
            {
                if (rangeArray[l] == null)
                {
                    continue;
                }

                // A code is kept only if MailLanguage_<code>.txt exists in the same directory,
                // matched case-insensitively; otherwise its slot is set to null. max counts the
                // kept codes.
                String    mailFileName = "MailLanguage_" + rangeArray[l] + ".txt";

                for (int o = 0; o < listFile.length; o++)
                {
                    if (mailFileName.equalsIgnoreCase(listFile[o].getName()))
                    {
                        max++;
                        break;
                    }
                    else if (o == listFile.length - 1)
                    {
                        rangeArray[l] = null;
                    }
                }
            }

            // Kept codes in directory order. max is reused further down as a file size.
            String[]    languageArray = new String[max];

            for (y = 0; y < rangeArray.length; y++)
            {
                if (rangeArray[y] != null)
                {
                    languageArray[x] = rangeArray[y];
                    x++;
                }
            }
            if (max == 0)
            {
                JOptionPane.showMessageDialog(null, this.lpa.aLanguagePack.fileNotFound, this.lpa.aLanguagePack.fileSelection, JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Now select the appropriate range.
            JLabel        labelRange = new JLabel(this.lpa.aLanguagePack.availableLanguages);
            labelRange.setBounds(0, 0, 180, 20);

            JComboBox    comboRange = new JComboBox(languageArray);
            comboRange.setBounds(190, 0, 50, 20);

            JPanel        panelUpload = new JPanel();
            // A null layout makes the setBounds positions apply, and the preferred size gives the
            // dialog room for both.
            panelUpload.setLayout(null);
            panelUpload.add(labelRange);
            panelUpload.add(comboRange);
            panelUpload.setPreferredSize(new Dimension(240, 25));

            JOptionPane    pane = new JOptionPane(panelUpload, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog        dialog = pane.createDialog(null, this.lpa.aLanguagePack.uploadLanguage);
            dialog.show();
            Object    selectedValue = pane.getValue();
            if (selectedValue == null)
            {
                // The dialog has been closed, don't upload.
                return;
            }
            else if (((Integer) selectedValue).intValue() != JOptionPane.OK_OPTION)
            {
                // OK was not clicked, don't proceed.
                return;
            }
            // This index also names the mail language file in the second pass.
            String    token = languageArray[comboRange.getSelectedIndex()];

            // Show the progress bar while performing the upload.
            jpf = new JProgressFrame(this.lpa.aLanguagePack.uploading, this.lpa.aLanguagePack.uploadLanguage, false);

            // Pass k shows progress 2k+1 during upload and 2k+2 during the read-back, so pass 1
            // shows "3/4" then "4/4".
            for (int k = 0; k < 2; k++)
            {
                String fileName = null;
                String fileLocal = null;
                String fileServed = null;

                if (k == 0)
                {
                    // First pass uploads the label archive, second pass the mail language file.
                    fileName = "language.jar";
                    // fileName is sent in the FILE command, fileServed is requested back over HTTP,
                    // and fileLocal names the local file in the language directory.
                    fileServed = "pagdic.jar";
                    fileLocal = "pagdic_" + this.lpa.applet.multilanguageRangeIdent + token + ".jar";
                }
                else
                {
                    fileName = "language.txt";
                    fileServed = "mailFile.txt";
                    fileLocal = "MailLanguage_" + languageArray[comboRange.getSelectedIndex()] + ".txt";
                }

                // Get the name of the file to open.
                // If no file, then abort the upload.
                if ((fileLocal != null) && (fileLocal.length() != 0))
                {
                    // Open the file.
                    f = new File(dirPath + fileLocal);
                    if (!f.exists())
                    {
                        // File has not been found, don't try to upload it.
                        JOptionPane.showMessageDialog(null, this.lpa.aLanguagePack.fileNotFound, this.lpa.aLanguagePack.fileSelection, JOptionPane.ERROR_MESSAGE);
                        jpf.closeWindow();
                        return;
                    }

                    // File uploader is on port given in the parameters.
                    s = this.lpa.getSocket(this.lpa.ipAddress, Integer.parseInt(this.lpa.applet.getParameter("PORT")));
                    if (s == null)
                    {
                        JOptionPane.showMessageDialog(null, this.lpa.ipAddress + this.lpa.aLanguagePack.identificationUnreachable, this.lpa.aLanguagePack.identification, JOptionPane.ERROR_MESSAGE);
                        jpf.closeWindow();
                        return;
                    }
                    is = s.getInputStream();
                    os = s.getOutputStream();

                    // Now start the transfer. No need for user/password.
                    // Every command is sent as the whole 300-byte bufferCmd. Replies are judged
                    // only by bytes 10 and 11 reading "OK".
                    temp = ("LPDP FILE " + fileName).getBytes();
                    this.lpa.copyBytes(bufferCmd, temp, 0, temp.length);
                    os.write(bufferCmd);
                    x = is.read(buffer);
                    if ((buffer[10] != 'O') || (buffer[11] != 'K'))
                    {
                        JOptionPane.showMessageDialog(null, "Error FILE command", this.lpa.aLanguagePack.uploadLanguage, JOptionPane.ERROR_MESSAGE);
                        jpf.closeWindow();
                        return;
                    }

                    // Get the size of the file.
                    fis = new FileInputStream(f);
                    int pos = 0;
                    max = (int) f.length();
                    // The padding right-aligns sizes of up to five digits to 15 characters; 1234
                    // gives "LPDP SIZE  1234". Larger sizes are sent with all their digits.
                    if (max <= 9)
                    {
                        toSend = "LPDP SIZE     ";
                    }
                    else if (max <= 99)
                    {
                        toSend = "LPDP SIZE    ";
                    }
                    else if (max <= 999)
                    {
                        toSend = "LPDP SIZE   ";
                    }
                    else if (max <= 9999)
                    {
                        toSend = "LPDP SIZE  ";
                    }
                    else
                    {
                        toSend = "LPDP SIZE ";
                    }
                    temp = (toSend + Integer.toString(max)).getBytes();
                    this.lpa.copyBytes(bufferCmd, temp, 0, temp.length);
                    os.write(bufferCmd);
                    x = is.read(buffer);
                    if ((buffer[10] != 'O') || (buffer[11] != 'K'))
                    {
                        JOptionPane.showMessageDialog(null, "Error SIZE command", "ERROR", JOptionPane.ERROR_MESSAGE);
                        jpf.closeWindow();
                        return;
                    }

                    // Start the transfer of the data.
                    byte[] bufferFile = new byte[256];
                    n = 256;
                    jpf.setProgressString(Integer.toString(k * 2 + 1) + "/4");
                    jpf.setProgressMaximum(max);
                    while (pos < max)
                    {
                        // Read the next bunch of bytes.
                        fis.read(bufferFile);
                        n = max - pos;
                        n = ((n>256) ? 256 : n);
                        if (n >= 100)
                        {
                            toSend = "LPDP DATA   ";
                        }
                        else if (n >= 10)
                        {
                            toSend = "LPDP DATA    ";
                        }
                        else
                        {
                            toSend = "LPDP DATA     ";
                        }
                        toSend += Integer.toString(n) + " ";
                        temp = toSend.getBytes();
                        this.lpa.copyBytes(bufferCmd, temp, 0, temp.length);
                        // Send them to the server.
                        this.lpa.copyBytes(bufferCmd, bufferFile, 16, n);
                        os.write(bufferCmd);
                        // Read the response of the server to the DATA command.
                        x = is.read(buffer);
                        if ((buffer[10] != 'O') || (buffer[11] != 'K'))
                        {
                            JOptionPane.showMessageDialog(null, "Error DATA command", this.lpa.aLanguagePack.uploadLanguage, JOptionPane.ERROR_MESSAGE);
                            jpf.closeWindow();
                            return;
                        }
                        // Advances a full block, so on the last chunk pos can pass max.
                        pos += 256;
                        jpf.setProgressValue(pos);
                    }

                    // Stop the communication.
                    temp = "LPDP STOP".getBytes();
                    this.lpa.copyBytes(bufferCmd, temp, 0, temp.length);
                    os.write(bufferCmd);
                    x = is.read(buffer);
                    if ((buffer[10] != 'O') || (buffer[11] != 'K'))
                    {
                        JOptionPane.showMessageDialog(null, "Error STOP command", this.lpa.aLanguagePack.uploadLanguage, JOptionPane.ERROR_MESSAGE);
                        jpf.closeWindow();
                        return;
                    }

                    // Closes socket.
                    fis.close();
                    is.close();
                    os.close();
                    s.close();

                    // Now, set the connection to where the file has been uploaded to get the file under a readable format.
                    httpSocket = this.lpa.getSocket(this.lpa.ipAddress, 80);
                    if (httpSocket == null)
                    {
                        JOptionPane.showMessageDialog(null, this.lpa.ipAddress + this.lpa.aLanguagePack.identificationUnreachable, this.lpa.aLanguagePack.identification, JOptionPane.ERROR_MESSAGE);
                        jpf.closeWindow();
                        return;
                    }
                    httpIn = httpSocket.getInputStream();
                    httpOut = httpSocket.getOutputStream();

                    // New socket operational, now download the file. First, create the FileOutputStream.
                    File rawFile = new File("C:\\emerson\\rawDownload.txt");
                    fos = new FileOutputStream(rawFile);

                    // Ask the correct ressource from the server.
                    String sRequest = "GET /" + fileServed + " HTTP/1.1" + "\r\n" + "\r\n";
                    temp = sRequest.getBytes();
                    this.lpa.copyBytes(bufferCmd, temp, 0, temp.length);
                    // Send them to the server.
                    httpOut.write(bufferCmd);
                    httpOut.flush();
                    x = 0;
                    n = 0;
                    // Reads until the device closes the connection at the end of its answer.
                    y = httpIn.read(buffer);
                    n += y;
                    // Write the obtained data to the buffer.
                    fos.write(buffer, 0, y);

                    // Be sure to be ready to handle the TCP/IP streaming.
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Update progress bar.
                    jpf.setProgressString(Integer.toString(k * 2 + 2) + "/4");

                    // Read the next bunch of bytes.
                    while ((y = httpIn.read(buffer)) != -1)
                    {
                        n += y;
                        // Write the obtained data to the buffer.
                        fos.write(buffer, 0, y);

                        // Be sure to be ready to handle the TCP/IP streaming.
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        jpf.setProgressValue(n);
                    }

                    // Close the streams and sockets.
                    httpIn.close();
                    httpOut.close();
                    httpSocket.close();

                    fos.close();

                    downloadFile = new File("C:\\emerson\\download.jar");
                    downloadedIn = new FileInputStream(rawFile);
                    fos = new FileOutputStream(downloadFile);

                    // Cut the unnecessary header.
                    int[] lastBytes = {0, 0, 0, 0};
                    // When return is inserted between a body and a header, then the pass to the body occurs.
                    boolean passToBodyOK = false;
                    while ((lastBytes[0] = downloadedIn.read()) > -1)
                    {
                        if (passToBodyOK)
                        {
                            fos.write(lastBytes[0]);
                        }
                        if ((lastBytes[0] == 10)
                                && (lastBytes[1] == 13)
                                && (lastBytes[2] == 10)
                                && (lastBytes[3] == 13))
                        {
                            passToBodyOK = true;
                        }
                        for (int p = lastBytes.length - 1; p > 0; p--)
                        {
                            lastBytes[p] = lastBytes[p-1];
                        }
                    }

                    downloadedIn.close();
                    fos.close();
                    rawFile.delete();

                    // Compare the uploaded and downloaded files byte by byte.
                    // Sizes must match exactly before the contents are compared.
                    uploadedIn = new FileInputStream(f);
                    downloadedIn = new FileInputStream(downloadFile);
                    max = (int) f.length();
                    if (max != downloadFile.length())
                    {
                        JOptionPane.showMessageDialog(null, "Error SIZE", this.lpa.aLanguagePack.uploadLanguage, JOptionPane.ERROR_MESSAGE);
                        jpf.closeWindow();
                        return;
                    }

                    byte[] buffer1 = new byte[256];
                    byte[] buffer2 = new byte[256];
                    // A mismatch of the first file stays, so the second pass can't report success.
                    if (k == 0)
                    {
                        flagReturn = 1;
                    }
                    y = 0;
                    n = 256;
                    // Compares max/256 + 1 blocks, e.g. 3 for 600 bytes. Bytes past the end keep
                    // the previous block's contents in both buffers, and those have already
                    // matched.
                    int rest = max / 256;
                    // Reads, byte after byte, the buffer looking for differences.
                    while ((rest >= 0) && (flagReturn == 1))
                    {
                        uploadedIn.read(buffer1);
                        downloadedIn.read(buffer2);
                        for (int i = 0; i < 256; i++)
                        {
                            if (buffer1[i] != buffer2[i])
                            {
                                flagReturn = 0;
                                break;
                            }
                        }
                        y += 256;
                        rest--;
                    }

                    uploadedIn.close();
                    downloadedIn.close();
                    downloadFile.delete();
                }
                else
                {
                    JOptionPane.showMessageDialog(null, this.lpa.aLanguagePack.fileInvalid, this.lpa.aLanguagePack.fileSelection, JOptionPane.ERROR_MESSAGE);
                    jpf.closeWindow();
                    return;
                }
            }
            
            // When done, write the result depending on the comparison.
            if (flagReturn == 1)
            {
                JOptionPane.showMessageDialog(null, this.lpa.aLanguagePack.uploadSuccessful, this.lpa.aLanguagePack.uploadLanguage, JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(null, "Error", this.lpa.aLanguagePack.uploadLanguage, JOptionPane.INFORMATION_MESSAGE);
            }
            jpf.closeWindow();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), this.lpa.aLanguagePack.uploadLanguage, JOptionPane.ERROR_MESSAGE);
            if (jpf != null)
            {
                jpf.closeWindow();
            }
        }
        // Cleared after the try block completes or after an exception is caught.
        this.inUse = 0;
    }
}
