/**
 * Holds the popup's localized texts, each copied from a fixed index of the applet's label array or
 * joined from two of them. The array needs at least 30 entries, indices 0 through 29; a shorter
 * array makes the constructor throw ArrayIndexOutOfBoundsException. LoggingPopupFull reads its
 * menu captions from here, and the package-visible fields let dialog code read the messages.
 */
class PopupLanguagePack
{
    String        viewGraphics;
    String        log;
    String        logInformation;
    String        downloadConfig;
    String        downloadConfigInformation;
    String        uploadConfig;
    String        uploadConfigInformation;
    String        fileSelection;
    String        fileLocation;
    String        fileInvalid;
    String        fileOverwrite;
    String        fileNotFound;
    String        identification;
    String        identificationPassword;
    String        identificationInvalid;
    String        identificationUnreachable;
    String        logInactive;
    String        logActive;
    String        downloadConfigTerminated;
    String        uploadConfigTerminated;
    String        uploadConfigInvalidRQ;
    String        uploadConfigInvalidRP;
    String        uploadLanguage;
    String        passwordSet;
    String        passwordNotSet;
    String        availableLanguages;
    String        uploading;
    String        uploadSuccessful;
    String        username;
    String        password;
    String        liveData;
    String        remoteFile;
    String        localFile;

    /**
     * Builds the popup labels from the label array of the applet.
     */
    public PopupLanguagePack(String[]    labels)
    {
        this.viewGraphics = labels[0];
        this.log = labels[1];
        // The three Information texts append label 6 to an action name after one space; with
        // labels[1] "Log" and labels[6] "info" this gives "Log info".
        this.logInformation = labels[1] + " " + labels[6];
        this.downloadConfig = labels[2];
        this.downloadConfigInformation = labels[2] + " " + labels[6];
        this.uploadConfig = labels[3];
        this.uploadConfigInformation = labels[3] + " " + labels[6];
        this.fileSelection = labels[4];
        this.fileLocation = labels[7];
        this.fileInvalid = labels[8];
        this.fileOverwrite = labels[9];
        this.fileNotFound = labels[10];
        // Identification takes index 5, between the file texts at 4 and 7 to 10, so fields are not
        // filled in array order.
        this.identification = labels[5];
        this.identificationPassword = labels[11];
        this.identificationInvalid = labels[12];
        this.identificationUnreachable = labels[13];
        this.logInactive = labels[14];
        this.logActive = labels[15];
        this.downloadConfigTerminated = labels[16];
        // Download and upload completion share label 16, so one wording serves both messages.
        this.uploadConfigTerminated = labels[16];
        this.uploadConfigInvalidRQ = labels[17];
        this.uploadConfigInvalidRP = labels[18];
        this.uploadLanguage = labels[19];
        this.passwordSet = labels[20];
        this.passwordNotSet = labels[21];
        this.availableLanguages = labels[22];
        this.uploading = labels[23];
        this.uploadSuccessful = labels[24];
        this.username = labels[25];
        this.password = labels[26];
        // Indices 27 to 29 caption the three entries of the graphics submenu built by
        // LoggingPopupFull.
        this.liveData = labels[27];
        this.remoteFile = labels[28];
        this.localFile = labels[29];
    }
}
