/*
 * Builds a right-click popup menu whose captions come from the applet's label array and whose
 * entries all report to one shared LPActionListener. On a popup trigger, it recolours the log
 * entry from the applet's log permission and copies the latest time text into the last entry
 * before showing the menu. Other code pushes the time through setTimeField and reaches entries by
 * fixed child index, so the order of additions in the constructor is relied upon.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class LoggingPopupFull
    extends MouseAdapter
{
    private    EmersonApplet    applet;
    private    JPopupMenu    popup;
    private    String            ipAddress;
    private    String            internalTime;
    public    PopupLanguagePack    aLanguagePack;
    public    int            status;

    public LoggingPopupFull(EmersonApplet applet)
    {
        super();

        this.applet = applet;
        this.popup = new JPopupMenu();
        this.ipAddress = this.applet.getCodeBase().getHost();
        this.status = 0;

        this.aLanguagePack = new PopupLanguagePack(applet.popupLabels);

        LPActionListener    listener = new LPActionListener(applet, this);

        // Child order of the popup is fixed: 0 graphics submenu, 1 separator, 2 log, 3 separator,
        // 4 download config, 5 upload config, 6 separator, 7 upload language, 8 separator, 9 time
        // entry; getLogField and getTimeField depend on indices 2 and 9.
        JMenu    menu = new JMenu(this.aLanguagePack.viewGraphics);
        menu.addActionListener(listener);
        JMenuItem    item;
        item = new JMenuItem(this.aLanguagePack.liveData);
        item.addActionListener(listener);
        menu.add(item);
        item = new JMenuItem(this.aLanguagePack.remoteFile);
        item.addActionListener(listener);
        menu.add(item);
        item = new JMenuItem(this.aLanguagePack.localFile);
        item.addActionListener(listener);
        menu.add(item);
        this.popup.add(menu);
        this.popup.addSeparator();
        item = new JMenuItem(this.aLanguagePack.log);
        item.addActionListener(listener);
        this.popup.add(item);
        this.popup.addSeparator();
        item = new JMenuItem(this.aLanguagePack.downloadConfig);
        item.addActionListener(listener);
        this.popup.add(item);
        item = new JMenuItem(this.aLanguagePack.uploadConfig);
        item.addActionListener(listener);
        this.popup.add(item);
        this.popup.addSeparator();
        item = new JMenuItem(this.aLanguagePack.uploadLanguage);
        item.addActionListener(listener);
        this.popup.add(item);
        this.popup.addSeparator();
        // The time entry has no listener; its placeholder text is replaced by internalTime each
        // time the menu is shown.
        item = new JMenuItem("hour");
        item.setFont(this.applet.arialFontP);
        this.popup.add(item);
    }

    /**
     * Both press and release are checked because the popup trigger fires on press on some
     * platforms and on release on others.
     */
    public void mousePressed(MouseEvent e)
    {
        this.maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        this.maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            // A permission value of 0 shows the log entry in black, any other value in red.
            this.status = this.applet.logPermissionShadow;
            if (this.status == 0)
            {
                this.getLogField().setForeground(Color.black);
            }
            else
            {
                this.getLogField().setForeground(Color.red);
            }
            ((JMenuItem)this.popup.getComponent(9)).setText(this.internalTime);
            this.popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public JPopupMenu getPopupMenu()
    {
        return this.popup;
    }

    public Component getTimeField()
    {
        return this.popup.getComponent(9);
    }

    public void setTimeField(String time)
    {
        this.internalTime = time;
        // While the menu is hidden, the text is only stored and applied on the next show.
        if (this.popup.isVisible())
        {
            ((JMenuItem)this.popup.getComponent(9)).setText(this.internalTime);
        }
    }

    public Component getLogField()
    {
        return this.popup.getComponent(2);
    }
}
