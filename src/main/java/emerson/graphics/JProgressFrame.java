/*
 * Shows a fixed-size window with a message, a progress bar and, optionally, a cancel button, and
 * makes it visible as soon as it is built. The progress setters and closeWindow pass their work to
 * the Swing event thread through invokeLater, so a background task can call them. The cancel
 * button only sets a flag, which that task has to poll through isCancelled.
 */
package emerson.graphics;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Klasse um einen Ladebildschirmt anzuzeigen
 *
 */
public class JProgressFrame extends JFrame implements ActionListener
{
	JLabel msg;
	JProgressBar progress;
	JButton button;
	/**
	 * Volatile because actionPerformed writes it on the event thread while a worker thread reads
	 * it through isCancelled.
	 */
	volatile boolean cancelled = false;

	/**
	 * Konstruktor mit Titel und Nachricht, Abbrechen-Schaltfläche wird angezeigt
	 * @param title
	 * @param message
	 */
	public JProgressFrame(String title, String message)
	{
		this(title, message, true);
	}

	public JProgressFrame(String title, String message, boolean cancelable)
	{
		super(title);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);

		Container pane = this.getContentPane();
		pane.setLayout(new BorderLayout());

		//Message
		msg = new JLabel(message);
		msg.setBounds(5,5,200,20);
		//Progressbar
		progress = new JProgressBar(0,100);
		progress.setStringPainted(true);
		progress.setBounds(5,30,200,20);
		//Button
		if (cancelable)
		{
			// The button text is the look and feel's OptionPane cancel label for this frame's
			// locale.
			String text = (String)UIManager.get("OptionPane.cancelButtonText", this.getLocale());
			button = new JButton(text);
			button.setBounds(60,55,90,25);
			button.addActionListener(this);
		}
		//Panel
		JPanel panel = new JPanel();
		// With no layout manager, the children keep their setBounds positions, so the preferred
		// size is set by hand: 85 pixels high with the button row (55 + 25 + 5), and 55 without
		// it.
		panel.setLayout(null);
		panel.add(msg);
		panel.add(progress);
		if (cancelable)
		{
			panel.add(button);
			panel.setPreferredSize(new Dimension(210, 85));
		}
		else
			panel.setPreferredSize(new Dimension(210, 55));

		pane.add(panel, BorderLayout.CENTER);
		pack();

		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}

	public void closeWindow()
	{
		final JProgressFrame frame = this;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// A WINDOW_CLOSING event runs the DISPOSE_ON_CLOSE handling, just as a click on
				// the window's close button would.
				frame.processWindowEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	public void setProgressValue(final int value)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progress.setValue(value);
			}
		});
	}

	public void setProgressMaximum(final int maximum)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progress.setMaximum(maximum);
			}
		});
	}

	public void setProgressString(final String str)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progress.setString(str);
			}
		});
	}

	public void setProgressIndeterminate(final boolean state)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progress.setIndeterminate(state);
			}
		});
	}


	/**
	 * Merkt sich, dass die Abbrechen-Schaltfläche gedrückt wurde
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == button)
		{
			cancelled = true;
		}
	}

	public boolean isCancelled()
	{
		return cancelled;
	}
}
