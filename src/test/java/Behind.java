import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts the program behind the licence check: builds what Super.init() builds after it (the
 * assets with language, code base and images, the MainPanel), hosted by the AppletHost stand-in.
 */
class Behind {
	static AppletHost host;
	/** As DEBUG=qatrue: the Debug menu and the log. */
	static boolean debug = false;

	static MainPanel open(String language, String gameType) throws Exception {
		host = new AppletHost(new String[] {"LANGUAGE=" + language, "GAMETYPE=" + gameType});
		Super applet = new Super();
		host.applet = applet;
		applet.setStub(host);
		Super.mainApplet = applet;
		Super.gameType = gameType;
		AppletAssets config = new AppletAssets();
		config.baseUrl = applet.getCodeBase();
		config.iconImage = applet.getImage(config.baseUrl, "icon.gif");
		config.boardImage = applet.getImage(config.baseUrl, "board.gif");
		config.applet = applet;
		config.lang = language;
		AppUtil.debugMode = debug;
		config.debugMode = debug;
		Super.config = config;
		MainPanel panel = new MainPanel(config);
		Super.gamePanel = panel;
		Frame frame = new Frame();
		frame.add("Center", panel);
		frame.setSize(640, 520);
		frame.setVisible(true);
		// Waits up to 100 × 50 ms = 5 s for the board to be laid out and buffered, then returns
		// either way.
		for (int i = 0; i < 100 && (panel.boardPanel.cellStepX <= 0 || panel.boardPanel.buffer == null); i++)
			Thread.sleep(50);
		return panel;
	}

	/** A press on the board point (x, y), as BoardPanel hands it to the controller. */
	static void click(GameController c, int x, int y) {
		BoardPanel p = c.mainPanel.boardPanel;
		// Board points count from 1: point (1, 1) is the pixel (originX, originY).
		c.handleClick(new java.awt.event.MouseEvent(p, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0,
				p.originX + (x - 1) * p.cellStepX, p.originY + (y - 1) * p.cellStepY, 1, false));
	}

	/** Waits for a showing dialog with a button so labelled, presses it as a user would and returns the dialog's message. */
	static String answer(String button, long waitMillis) throws Exception {
		// Polls every 50 ms until waitMillis is over; returns null if no such button shows in that
		// time.
		long end = System.currentTimeMillis() + waitMillis;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing()) {
					Button b = find(w, button);
					if (b != null) {
						Thread.sleep(300); // pressed the instant it shows, a dialog's show() may never return
						// The message is read before the press, because the press may close the
						// dialog.
						String message = text(w);
						for (ActionListener l : b.getActionListeners())
							l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
						return message;
					}
				}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * The text of the first Label found depth-first, or null if there is none.
	 */
	static String text(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof java.awt.Label)
				return ((java.awt.Label) k).getText();
			if (k instanceof Container && text((Container) k) != null)
				return text((Container) k);
		}
		return null;
	}

	/**
	 * Depth-first; returns the first button with exactly this label.
	 */
	static Button find(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof Button && label.equals(((Button) k).getLabel()))
				return (Button) k;
			if (k instanceof Container) {
				Button b = find((Container) k, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
