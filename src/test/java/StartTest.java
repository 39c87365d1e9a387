import static org.junit.Assert.*;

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
		init.setDaemon(true);
		init.start();
		init.join(1500);
		assertTrue(init.isAlive());
		assertEquals(0, applet.getComponentCount());
	}
}
