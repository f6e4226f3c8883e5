import java.applet.AppletContext;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

class MyMouseListener
    extends MouseAdapter
{ 
    private EmersonApplet applet;

    public MyMouseListener(EmersonApplet applet)
    {
        super();
        this.applet = applet;
    }

    /**
     * Any click opens the alarms page on the applet's own host in the current frame. A failure is
     * only printed to the error stream.
     */
    public void mouseClicked(MouseEvent e)
    {
        // Quand on clique sur un élément, on appelle la page pleine des alarmes (fichier SHTML).
        AppletContext    appletContext = this.applet.getAppletContext();
        try
        {
            appletContext.showDocument(new URL("http:////" + this.applet.getCodeBase().getHost() + "/alarms.shtml"),"_self");
        }
        catch (Exception e1)
        {
            System.err.println(e1);
        }
    }

}
