/*
 * Plays two-player games against a local ResultServer, then checks the reports sent when games end
 * and the sponsor pages printed on board clicks. twoPlayers() sets both sides to You through the
 * menus and starts a game. play() then has black click row 1 and white click row 3 until the game
 * stops, with settle() after each click. Each test sets Super's URL, password or change period,
 * and @After puts back the period and password, turns showUrlEnabled off, restores System.out,
 * stops the server and disposes every window.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;

/** Issue 9: result reports to the results-server stand-in, sponsor pages through the host. */
public class NetworkTest {
	ResultServer server;

	@After
	public void close() {
		// Restores the output that MenuTest.capture may have redirected.
		System.setOut(MenuTest.saved);
		ServletUtil.showUrlEnabled = false;
		Super.changePeriod = 30;
		Super.password = "";
		if (server != null)
			server.stop();
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** A two-player game (black: you, opponent: you) just begun. */
	static MainPanel twoPlayers() throws Exception {
		MainPanel p = Behind.open("E", "GOMOKU");
		LocalizedStrings s = p.strings;
		MenuTest.click(MenuTest.item(p, s.optionMenu, s.blackLabel, s.youLabel));
		MenuTest.click(MenuTest.item(p, s.optionMenu, s.opponentLabel, s.youLabel));
		MenuTest.click(MenuTest.item(p, s.gameMenu, s.newGameText));
		return p;
	}

	/** Black on row 1 and white on row 3 click in turn; the side that gets five ends the game. */
	static void play(MainPanel p, boolean whiteWins) throws Exception {
		GameController c = p.controller;
		for (int i = 1; c.isRunning(); i++) {
			// With whiteWins, black's fifth stone goes to (12, 1), leaving a gap, so white's (5,
			// 3) makes five first.
			MenuTest.clickBoard(p, i == 5 && whiteWins ? 12 : i, 1);
			settle(c);
			// White clicks only when black's move did not end the game.
			if (c.isRunning())
				MenuTest.clickBoard(p, i, 3);
			settle(c);
		}
	}

	static void settle(GameController c) throws Exception {
		// Waits for both the busy flag and any live search thread, polling every 10 ms.
		while (c.busy || (c.searchThread != null && c.searchThread.isAlive()))
			Thread.sleep(10);
	}

	@Test
	public void aWonALostAndADrawnGameEachSendOneReport() throws Exception {
		server = new ResultServer(0);
		Super.renjuServletUrl = server.url();
		MainPanel p = twoPlayers();
		play(p, false);
		MenuTest.click(MenuTest.item(p, p.strings.gameMenu, p.strings.newGameText));
		// The player-2 win raises a question that blocks the clicking thread, so the second game
		// plays on its own thread while the test answers it.
		new Thread(() -> {
			try {
				play(p, true);
			} catch (Exception e) {
			}
		}).start();
		assertEquals(p.strings.player2WinsMessage, Behind.answer(p.strings.okLabel, 10000));
		// Ends the third game; its report is expected to be DRAW, after WNORMAL and FAIL.
		p.controller.gameOver(100);
		// Asks for up to 4 requests within 2 s, so a surplus report would show as size 4.
		List<String> got = server.requests(4, 2000);
		String[] results = {"WNORMAL", "FAIL", "DRAW"};
		assertEquals(3, got.size());
		for (int i = 0; i < 3; i++)
			assertTrue(got.get(i), got.get(i).matches("/gomoku/servlet/renju2.RenjuServlet"
				+ "\\?TYPE=NEWWINFAIL&USER=&PASSWD=&RESULT=" + results[i] + "&BT=\\d"));
	}

	@Test
	public void aPasswordWithSpaceOrAmpersandReachesTheServerWhole() throws Exception {
		server = new ResultServer(0);
		Super.renjuServletUrl = server.url();
		Super.password = "a b&c";
		play(twoPlayers(), false);
		List<String> got = server.requests(1, 2000);
		assertEquals(1, got.size());
		// Form encoding turns the space into + and the & into %26, so the password stays one
		// parameter.
		assertTrue(got.get(0), got.get(0).contains("&PASSWD=a+b%26c&RESULT=WNORMAL&"));
	}

	@Test
	public void sponsorPagesOnlyAfterMDoInitAndTheIntervalWithTheCounterRising() throws Exception {
		Super.changePeriod = 1;
		MainPanel p = twoPlayers();
		MenuTest.capture();
		// The first click comes before mDoInit, and the third without waiting; only the second and
		// fourth come after both the init and the interval, so exactly two pages are expected.
		int[] waits = {1100, 1100, 0, 1100};
		for (int i = 0; i < 4; i++) {
			if (i == 1)
				((Super) Super.mainApplet).mDoInit();
			Thread.sleep(waits[i]);
			// a click on the board's margin, off the grid
			MenuTest.post(new MouseEvent(p.boardPanel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false));
		}
		Thread.sleep(500);
		Matcher m = Pattern.compile("showDocument http://203.0.113.10/php/ad2.php\\?TYPE=SPONSOR&USER=RENJU"
			+ "&RC=(\\d+)&LC=02 SITEMAP").matcher(MenuTest.printed.toString());
		assertTrue(MenuTest.printed.toString(), m.find());
		int first = Integer.parseInt(m.group(1));
		assertTrue(m.find());
		// The RC counter rises by one between the two pages.
		assertEquals(first + 1, Integer.parseInt(m.group(1)));
		assertFalse(m.find());
	}

	@Test
	public void theGameGoesOnWhenTheServerCannotBeReached() throws Exception {
		// Started and stopped at once, so its URL leads to a closed port.
		ResultServer gone = new ResultServer(0);
		Super.renjuServletUrl = gone.url();
		gone.stop();
		MainPanel p = twoPlayers();
		play(p, false);
		assertEquals(p.strings.youWinMessage, p.messageLabel1.getText());
		MenuTest.click(MenuTest.item(p, p.strings.gameMenu, p.strings.newGameText));
		MenuTest.clickBoard(p, 8, 8);
		// Two players, so the click is not answered: step 1.
		assertEquals(1, p.controller.step);
	}
}
