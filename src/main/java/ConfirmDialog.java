/*
 * Builds a modal AWT message dialog owned by the MainPanel's frame, with a centered label, an OK
 * button and, in confirm mode, a second button labeled noLabel. The dialog sizes itself to the
 * message width. A static isShowing flag tells other code whether any instance is open. Closing
 * the window counts as a refusal.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal dialog, so the constructor blocks in show() until the dialog is hidden. confirmed is true
 * only after OK.
 */
class ConfirmDialog extends Dialog implements ActionListener
{

    /**
     * Static, so it is shared by every instance. Construction sets it, and a button press or
     * window close clears it.
     */
    public static boolean isShowing = false;
    private LocalizedStrings messages;
    private Label messageLabel;
    private Button okButton;
    private Button cancelButton;
	static final int TYPE_INFO = 1;
	static final int TYPE_CONFIRM = 2;
    boolean confirmed;

    ConfirmDialog(Panel panel, String s, int i)
    {
        // The panel must be a MainPanel, or the cast throws ClassCastException. The true argument
        // makes the dialog modal.
        super(((MainPanel)panel).frame, "", true);
        confirmed = false;
        isShowing = true;
        messages = ((MainPanel)panel).strings;
        // Closing from the title bar disposes the dialog, whereas the buttons only hide it.
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent windowevent)
            {
                confirmed = false;
				isShowing = false;
                dispose();
            }

        }
);
        setLayout(new BorderLayout());
        add("Center", messageLabel = new Label(s));
        messageLabel.setAlignment(Label.CENTER);

		Container container = new Panel();
        container.add(okButton = new Button(messages.okLabel));
        okButton.addActionListener(this);

		// TYPE_CONFIRM adds the second button and the confirm title, and TYPE_INFO keeps only OK.
		// Any other value leaves OK alone with an empty title.
		if(i == TYPE_CONFIRM)
        {
            setTitle(messages.confirmTitle);
            container.add(cancelButton = new Button(messages.noLabel));
            cancelButton.addActionListener(this);
        }

		if(i == TYPE_INFO)
        {
            setTitle(messages.informationTitle);
        }

		add("South", container);
        // getGraphics returns null if the panel is not displayable, in which case the next line
        // throws.
        Graphics graphics = panel.getGraphics();
        // The width is max(200, 40 + message pixel width), so a 300-pixel message gives 340. The
        // height is 120 plus dialogExtraHeight.
        setSize(Math.max(AppUtil.DIALOG_MIN_WIDTH, AppUtil.MARGIN_WIDE + graphics.getFontMetrics().stringWidth(s)), AppUtil.DIALOG_BASE_HEIGHT + AppUtil.dialogExtraHeight);
        graphics.dispose();
        setLocation(450, 300);
        setResizable(false);
        show();
    }

    /**
     * A Button's action command defaults to its label, so the labels decide the result. If both
     * labels were equal, OK would win because it is checked second. Hiding the dialog releases the
     * blocked show() in the constructor.
     */
    public synchronized void actionPerformed(ActionEvent actionevent)
    {
        String s = actionevent.getActionCommand();

		if(s.equals(messages.noLabel))
            confirmed = false;

        if(s.equals(messages.okLabel))
            confirmed = true;

        setVisible(false);
        isShowing = false;
    }
}
