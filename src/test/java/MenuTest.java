/*
 * Exercises the menu bar of MainPanel's frame as a user would. item() walks the bar by localized
 * labels. click() imitates the toolkit's handling of check items, checkboxes and plain items.
 * post() puts each event on the system queue and waits until the queue has run it, so each
 * assertion after a click sees its effect. capture() redirects standard output into a buffer, from
 * which the help, debug and sponsor actions' printouts are read. @After restores the output,
 * clears the debug flag, deletes the log file and disposes every window.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Test;

/** Issue 8: the menus of MainPanel's own window, clicked as a user would. */
public class MenuTest {
	/**
	 * Taken when the class loads, before any capture, so this class and NetworkTest can both put
	 * the real output back.
	 */
	static PrintStream saved = System.out;
	static ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@After
	public void closeWindows() {
		System.setOut(saved);
		Behind.debug = false;
		// Removes the log that the debug tests write, so no test sees an earlier test's log.
		new java.io.File("\\wzqlog.log").delete();
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** The item reached through the window's menu bar by its labels. */
	static MenuItem item(MainPanel p, String... path) {
		MenuBar bar = p.frame.getMenuBar();
		MenuItem found = null;
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getLabel().equals(path[0]))
				found = bar.getMenu(i);
		for (int k = 1; k < path.length; k++) {
			Menu m = (Menu) found;
			found = null;
			for (int i = 0; i < m.getItemCount(); i++)
				if (m.getItem(i).getLabel().equals(path[k]))
					found = m.getItem(i);
		}
		// A null result fails with the whole path joined by ">", which names the missing item.
		assertNotNull(String.join(">", path), found);
		return found;
	}

	static void post(AWTEvent e) throws Exception {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
		// The empty task runs only after the events queued before it, including the one just
		// posted, have been dispatched.
		EventQueue.invokeAndWait(() -> {});
	}

	/** What the toolkit does on a click: a check item or box flips and tells its listeners. */
	static void click(Object o) throws Exception {
		if (o instanceof CheckboxMenuItem) {
			CheckboxMenuItem c = (CheckboxMenuItem) o;
			c.setState(!c.getState());
			// 1 and 2 are ItemEvent.SELECTED and DESELECTED, matching the item's new state.
			post(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(), c.getState() ? 1 : 2));
		} else if (o instanceof Checkbox) {
			Checkbox c = (Checkbox) o;
			// A checkbox in a group acts as a radio button and always ends up checked; a lone
			// checkbox flips.
			c.setState(c.getCheckboxGroup() != null || !c.getState());
			post(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(), c.getState() ? 1 : 2));
		} else {
			MenuItem m = (MenuItem) o;
			post(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand()));
		}
	}

	static void choose(Choice c, int index) throws Exception {
		c.select(index);
		post(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(index), ItemEvent.SELECTED));
	}

	static void clickBoard(MainPanel p, int x, int y) throws Exception {
		BoardPanel b = p.boardPanel;
		// Presses at the pixel of grid point (x, y), counted from 1, with one click.
		post(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
			b.originX + (x - 1) * b.cellStepX, b.originY + (y - 1) * b.cellStepY, 1, false));
	}

	static void capture() {
		printed.reset();
		// Autoflush makes each println reach the buffer at once.
		System.setOut(new PrintStream(printed, true));
	}

	@Test
	public void optionMenuChangesWhatTheControllerUses() throws Exception {
		MainPanel p = Behind.open("E", "GOMOKU");
		LocalizedStrings s = p.strings;
		GameController c = p.controller;
		click(item(p, s.optionMenu, s.blackLabel, s.youLabel));
		assertTrue(c.manFirst);
		assertTrue(p.secondPlayerItem.getState() && !p.firstPlayerItem.getState());
		// Clicking the panel's checkbox turns the man back to white, and the menu items follow.
		click(p.firstPlayerCheckbox);
		assertFalse(c.manFirst);
		assertTrue(p.firstPlayerItem.getState() && !p.secondPlayerItem.getState());
		click(item(p, s.optionMenu, s.blackLabel, s.youLabel));
		click(item(p, s.optionMenu, s.opponentLabel, s.youLabel));
		assertFalse(c.computerPlays);
		assertTrue(p.humanOpponentItem.getState() && !p.computerOpponentItem.getState());
		click(item(p, s.optionMenu, s.levelLabel, s.highLabel));
		click(item(p, s.optionMenu, s.boardSizeLabel, s.size13Label));
		assertTrue(p.size13Item.getState() && !p.size15Item.getState());
		click(item(p, s.optionMenu, s.ruleLabel, s.renjuRuleLabel));
		assertTrue(p.renjuRuleItem.getState() && !p.noFoulRuleItem.getState());
		// The board size and level take effect only with the new game: 13 and difficulty 5 for
		// High.
		click(item(p, s.gameMenu, s.newGameText));
		assertEquals(13, c.board.boardSize);
		assertEquals(5, c.board.difficulty);
		// the renju foul rule is in force: a double three of black is a foul
		c.placeManStone(7, 7);
		c.placeManStone(8, 7);
		c.placeManStone(9, 5);
		c.placeManStone(9, 6);
		assertEquals(2, c.board.getFoulKind((byte) -100, (byte) 9, (byte) 7, c.board.getBoardFor((byte) -100)));
		click(item(p, s.optionMenu, s.ruleLabel, s.noFoulRuleLabel));
		click(item(p, s.gameMenu, s.newGameText));
		assertFalse(c.isRenjuOpening());
		// Index 2 of the choice turns the renju opening on, and index 0 turns it off.
		choose(p.renjuChoice, 2);
		assertTrue(c.isRenjuOpening());
		choose(p.renjuChoice, 0);
		assertFalse(c.isRenjuOpening());

		click(item(p, s.optionMenu, s.soundLabel));
		assertFalse(p.soundItem.getState());
		click(p.soundCheckbox);
		// The second click on the panel's checkbox ends with sound on, and the menu item mirrors
		// it.
		click(p.soundCheckbox);
		assertTrue(p.soundItem.getState());
		click(item(p, s.optionMenu, s.numberLabel));
		assertTrue(p.showNumberItem.getState() && p.showNumberCheckbox.getState());
		click(p.showNumberCheckbox);
		assertFalse(p.showNumberItem.getState());
	}

	@Test
	public void displayMenuHidesRowsRefreshesAndMarksFouls() throws Exception {
		MainPanel p = Behind.open("E", "GOMOKU");
		LocalizedStrings s = p.strings;
		// rows and labels run in parallel; each display item hides its row and then shows it
		// again.
		Component[] rows = {p.sidePanel, p.messageLabel1, p.clock};
		String[] labels = {s.toolbarItem, s.statusbarItem, s.timeItem};
		for (int i = 0; i < 3; i++) {
			click(item(p, s.displayMenu, labels[i]));
			assertFalse(labels[i], rows[i].isVisible());
			click(item(p, s.displayMenu, labels[i]));
			assertTrue(labels[i], rows[i].isVisible());
		}
		Image before = p.boardPanel.buffer;
		click(item(p, s.displayMenu, s.refreshText));
		// Refresh replaces the buffer with a new image object.
		assertNotSame(before, p.boardPanel.buffer);

		click(item(p, s.optionMenu, s.blackLabel, s.youLabel));
		click(item(p, s.optionMenu, s.ruleLabel, s.renjuRuleLabel));
		click(item(p, s.gameMenu, s.newGameText));
		GameController c = p.controller;
		// The same double-three shape one row lower, so the foul point is (9, 8); the pixels are
		// read at (9, 8) and at the empty point (12, 12).
		c.placeManStone(7, 8);
		c.placeManStone(8, 8);
		c.placeManStone(9, 6);
		c.placeManStone(9, 7);
		BufferedImage b = (BufferedImage) p.boardPanel.buffer;
		BoardPanel v = p.boardPanel;
		int foul = b.getRGB(v.originX + 8 * v.cellStepX, v.originY + 7 * v.cellStepY);
		int free = b.getRGB(v.originX + 11 * v.cellStepX, v.originY + 11 * v.cellStepY);
		click(item(p, s.displayMenu, s.foulsItem));
		Color marked = new Color(b.getRGB(v.originX + 8 * v.cellStepX, v.originY + 7 * v.cellStepY));
		// The marked foul point turns reddish, with red over green by more than 50, while the free
		// point stays pixel-identical.
		assertTrue(marked + "", foul != marked.getRGB() && marked.getRed() > marked.getGreen() + 50);
		assertEquals(free, b.getRGB(v.originX + 11 * v.cellStepX, v.originY + 11 * v.cellStepY));
	}

	@Test
	public void helpMenuAsksThePageForDocuments() throws Exception {
		MainPanel p = Behind.open("E", "GOMOKU");
		LocalizedStrings s = p.strings;
		capture();
		click(item(p, s.helpMenu, s.helpItem));
		click(item(p, s.helpMenu, s.renjuRuleItem));
		click(item(p, s.helpMenu, s.homePageItem));
		String shown = printed.toString();
		String base = p.config.baseUrl.toString();
		assertTrue(shown, shown.contains("showDocument " + base + "help_url_en.html help"));
		assertTrue(shown, shown.contains("showDocument " + base + "help202_en.html help"));
		assertTrue(shown, shown.contains("showDocument http://www.homepage.example/index.html help"));
	}

	static Dialog showing(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
				return (Dialog) w;
		return null;
	}

	@Test
	public void aboutShowsTheAboutPanelAndExitAsksFirst() throws Exception {
		MainPanel p = null;
		// Runs once per language, so p ends as the English panel that the exit part uses.
		for (String language : new String[] {"J", "E"}) {
			p = Behind.open(language, "GOMOKU");
			click(item(p, p.strings.helpMenu, p.strings.aboutItem));
			Dialog about = showing(p.strings.aboutTitle);
			SplashPanel splash = (SplashPanel) about.getComponent(0);
			// Polls up to 50 x 100 ms for the splash image to be drawn.
			for (int i = 0; i < 50 && splash.offImage == null; i++)
				Thread.sleep(100);
			assertNotNull(splash.offImage);
			post(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
			assertFalse(about.isShowing());
		}
		LocalizedStrings s = p.strings;
		GameController c = p.controller;
		click(item(p, s.optionMenu, s.blackLabel, s.youLabel));
		click(item(p, s.gameMenu, s.newGameText));
		// Posted without post()'s wait, so the test thread goes straight to answering the
		// question.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new ActionEvent(item(p, s.fileMenu, s.exitItem), ActionEvent.ACTION_PERFORMED, s.exitItem));
		assertEquals(s.endGameConfirmMessage, Behind.answer(s.noLabel, 5000));
		assertTrue(c.isRunning() && p.frame.isShowing());
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new ActionEvent(item(p, s.fileMenu, s.exitItem), ActionEvent.ACTION_PERFORMED, s.exitItem));
		assertEquals(s.endGameConfirmMessage, Behind.answer(s.okLabel, 5000));
		// Drains the queue after Ok before checking that the game stopped and the frame is hidden.
		EventQueue.invokeAndWait(() -> {});
		assertFalse(c.isRunning() || p.frame.isShowing());
		// p is reassigned in the loop, so the lambda needs this effectively final copy.
		MainPanel q = p;
		new Thread(() -> {
			try {
				clickBoard(q, 8, 8);
			} catch (Exception e) {
			}
		}).start();
		assertEquals(s.selectNewGameMessage, Behind.answer(s.okLabel, 5000));
		// The click on the ended game asks for a new game and places no stone.
		assertEquals(0, c.step);
	}

	@Test
	public void aLogFileThatCannotBeOpenedLeavesTheGameRunning() throws Exception {
		// A directory at the log's path, so the log cannot be created as a file there; the finally
		// removes it.
		java.io.File blocked = new java.io.File("\\wzqlog.log");
		blocked.mkdir();
		try {
			Behind.debug = true;
			MainPanel p = Behind.open("E", "GOMOKU");
			// Turning logging off and on makes the panel try to open the log again.
			click(item(p, p.strings.debugLabel, p.strings.logItem)); // off, and on again
			click(item(p, p.strings.debugLabel, p.strings.logItem));
			click(item(p, p.strings.gameMenu, p.strings.newGameText));
			clickBoard(p, 5, 5);
			while (p.controller.busy)
				Thread.sleep(20);
			// The game still plays despite the log: the opening, the click and the answer make
			// step 3.
			assertEquals(3, p.controller.step);
		} finally {
			blocked.delete();
		}
	}

	@Test
	public void debugMenuReachesTheController() throws Exception {
		Behind.debug = true;
		MainPanel p = Behind.open("E", "GOMOKU");
		LocalizedStrings s = p.strings;
		GameController c = p.controller;
		click(item(p, s.optionMenu, s.blackLabel, s.youLabel));
		click(item(p, s.gameMenu, s.newGameText));
		capture();
		// With logging off, showCurrent prints nothing.
		click(item(p, s.debugLabel, s.logItem));
		click(item(p, s.debugLabel, s.showCurrentItem));
		assertEquals("", printed.toString());
		click(item(p, s.debugLabel, s.logItem));
		// The level field's text is what the lookahead items apply: 5 to the board's difficulty, 7
		// to the static GameBoard.thinkDepth.
		p.levelField.setText("5");
		click(item(p, s.debugLabel, s.setLookaheadItem));
		assertEquals(5, c.board.difficulty);
		p.levelField.setText("7");
		click(item(p, s.debugLabel, s.setLookahead4Item));
		assertEquals(7, GameBoard.thinkDepth);
		click(item(p, s.debugLabel, s.showAllItem));
		assertTrue(printed.toString().contains("now LOOKAHEAD :5"));
		p.levelField.setText("808");
		click(item(p, s.debugLabel, s.showCurrentItem));
		assertTrue(printed.toString().contains("x:8 y:8"));
		// A snapshot, then one stone, then the comparison, which writes the difference to the log
		// file.
		click(item(p, s.debugLabel, s.shotsnapItem));
		c.placeManStone(8, 8);
		click(item(p, s.debugLabel, s.compareShotsnapItem));
		String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("\\wzqlog.log")));
		assertTrue(log.contains("not equal in total"));
		click(item(p, s.debugLabel, s.detailDebugItem));
		assertTrue(c.board.debug);
		click(item(p, s.debugLabel, s.demoModeItem));
		assertTrue(c.board.demo);
		click(item(p, s.debugLabel, s.promptCItem));
		assertTrue(c.showHint);
	}
}
