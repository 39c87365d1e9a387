/*
 * Checks three start-up paths of the applet: a GOMOKU game opens with its board and side panels
 * showing, one controller shared and the frame titled from the strings; a tile and icon image that
 * fails to load still lets the board redraw and About finish painting; and with SERIALNO=0, init
 * is still running after 1.5 seconds with nothing added.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class StartTest {

	@Test
	public void buildsWhatInitBuildsAfterTheCheck() throws Exception {
		MainPanel panel = Behind.open("E", "GOMOKU");
		assertTrue(panel.boardPanel.isShowing());
		assertTrue(((java.awt.Component) panel.sidePanel).isShowing());
		assertSame(panel.controller, panel.boardPanel.controller);
		assertEquals(panel.strings.title, panel.frame.getTitle());
	}

	@Test(timeout = 20000)
	public void imagesThatFailToLoadHangNeitherTheBoardNorAbout() throws Exception {
		MainPanel p = Behind.open("E", "GOMOKU");
		BoardPanel b = p.boardPanel;
		p.config.iconImage = b.tile = p.getToolkit().getImage(new java.net.URL(p.config.baseUrl, "missing.gif"));
		b.redrawIfNeeded(true);
		assertEquals(Color.black.getRGB(), ((BufferedImage) b.buffer).getRGB(b.originX, b.originY + b.cellStepY / 2));
		EventQueue.invokeAndWait(() -> p.actionPerformed(new java.awt.event.ActionEvent(p, 0, p.strings.aboutItem)));
		// Each showing dialog is polled until its splash panel has an off-screen image; if one
		// never appears, the 20-second timeout fails the test.
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing())
				while (((SplashPanel) ((Dialog) w).getComponent(0)).offImage == null)
					Thread.sleep(50);
		// An empty task on the event queue waits for the events already queued ahead of it.
		EventQueue.invokeAndWait(() -> {});
	}

	@Test
	public void initStopsAtTheLicenceCheckWithoutTheHostsSerial() throws Exception {
		AppletHost host = new AppletHost(new String[] {"LANGUAGE=E", "SERIALNO=0"});
		final Super applet = new Super();
		host.applet = applet;
		applet.setStub(host);
		Thread init = new Thread() {
			public void run() {
				applet.init();
			}
		};
		// A daemon thread, so one left running in init cannot keep the JVM alive.
		init.setDaemon(true);
		init.start();
		init.join(1500);
		assertTrue(init.isAlive());
		assertEquals(0, applet.getComponentCount());
	}
}
