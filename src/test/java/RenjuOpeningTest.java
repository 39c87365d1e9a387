import static org.junit.Assert.*;

import org.junit.Test;

/** The renju opening (GAMETYPE=RENJU) as GameController runs it on the user's clicks and answers. */
public class RenjuOpeningTest {
	GameController c;
	LocalizedStrings s;

	/** A new game from the menu; the man plays black first when manFirst. */
	void game(boolean manFirst) throws Exception {
		// The language and game type are passed to Behind.open as they stand ("E", "RENJU").
		c = Behind.open("E", "RENJU").controller;
		s = c.mainPanel.strings;
		c.setManFirst(manFirst);
		// Only the man's game is started here. When the computer is black, mNewGame opens a modal
		// dialog, so the test starts it on another thread.
		if (manFirst)
			c.mainPanel.mNewGame();
	}

	/** Runs r on another thread, so the modal dialog it opens can be answered here. */
	static Thread later(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	void click(int x, int y) {
		Behind.click(c, x, y);
	}

	static String answer(String button) throws Exception {
		return Behind.answer(button, 5000);
	}

	/** Clicks (x, y), answers the dialog it opens with Ok and returns the dialog's message. */
	String clickAnswered(int x, int y) throws Exception {
		// The click runs on its own thread because the modal dialog would block this one until
		// answered. answer waits up to 5000 ms for it.
		Thread t = later(() -> click(x, y));
		String m = answer("Ok");
		// The join is bounded, so a click that never returns makes the test fail rather than hang.
		t.join(10000);
		return m;
	}

	boolean marked(int x, int y) {
		// A mark is a cell drawn in BoardPanel.pinkColor on the board taken for turn -100.
		return c.board.getBoardFor((byte) -100)[x][y].color == BoardPanel.pinkColor;
	}

	int marks() {
		int n = 0;
		// Cells are counted from 1 to 15 on each axis.
		for (int x = 1; x <= 15; x++)
			for (int y = 1; y <= 15; y++)
				n += marked(x, y) ? 1 : 0;
		return n;
	}

	String message() {
		return c.mainPanel.messageLabel1.getText() + c.mainPanel.messageLabel2.getText();
	}

	int at(int step) {
		return GameController.toIndex(c.history[step].current.x, c.history[step].current.y);
	}

	/**
	 * Polls every 50 ms with no time limit, so a search that never ends hangs the test.
	 */
	void waitSearch() throws Exception {
		while (c.searchThread != null && c.searchThread.isAlive())
			Thread.sleep(50);
	}

	@Test
	public void computerBlackOpensAndOffersTheSwap() throws Exception {
		// Each answer gets a new game, so the second run starts from the same state as the first.
		for (String answer : new String[] {"Ok", "No"}) {
			game(false);
			Thread t = later(c.mainPanel::mNewGame);
			assertEquals(s.playAsBlackMessage, answer(answer));
			t.join(10000);
			assertEquals(GameController.toIndex(8, 8), at(0));
			assertEquals(c.secondMoves[c.opening1], at(1));
			assertEquals(c.openings[c.opening1][c.opening2], at(2));
			assertEquals(-100, c.turn);
			if (answer.equals("Ok")) {
				// you are black now; the computer has played the fourth stone as white
				assertTrue(c.manFirst);
				assertEquals(4, c.step);
				assertEquals(at(3), GameController.toIndex(c.lastComputerMove.x, c.lastComputerMove.y));
				assertEquals(s.firstProposalMessage, message());
			} else {
				// you go on as white: your fourth stone, then the computer proposes two fifth moves
				assertFalse(c.manFirst);
				assertEquals(3, c.step);
				click(7, 8);
				assertEquals(4, c.step);
				assertEquals(2, marks());
			}
		}
	}

	@Test
	public void youBlackChooseTheOpeningPattern() throws Exception {
		game(true);
		assertEquals(GameController.toIndex(8, 8), at(0));
		assertTrue(marked(9, 7) && marked(8, 7));
		assertEquals(2, marks());
		// A click off the marks only brings the message. No stone is placed and step stays 1.
		assertEquals(s.choosePatternMessage, clickAnswered(10, 10));
		assertEquals(1, c.step);
		click(9, 7);
		assertEquals(2, c.step);
		// After the second stone at (9, 7), the 12 marks include every third move in openings[0].
		assertEquals(12, marks());
		for (int k : c.openings[0])
			assertTrue(marked(GameController.toColumn(k), GameController.toRow(k)));
	}

	@Test
	public void youProposeTheFifthMoveAndTheComputerChooses() throws Exception {
		game(true);
		click(9, 7);
		// pattern 1-1: the computer stays white and plays h10, fourth
		assertEquals(s.computerWhiteMessage, clickAnswered(10, 6));
		assertEquals(GameController.toIndex(8, 6), at(3));
		assertEquals(s.firstProposalMessage, message());
		click(10, 10);
		assertEquals(s.secondProposalMessage, message());
		// Proposing the same cell again is not taken as a second proposal. The message and step
		// stay unchanged.
		click(10, 10);
		assertEquals(s.secondProposalMessage, message());
		assertEquals(4, c.step);
		// g9 is the fifth stone of 11h10_21.pos, lost for black: the computer takes it
		click(7, 7);
		assertEquals(GameController.toIndex(7, 7), at(4));
		waitSearch();
		// Step 6 means the computer took g9 and then played the sixth stone.
		assertEquals(6, c.step);
	}

	@Test
	public void computerProposesFromTheBooksAndUndoWaitsForTheOpeningsEnd() throws Exception {
		game(true);
		click(9, 7);
		// Undo stays disabled through the opening. Only after step 7 does it become enabled.
		assertFalse(c.mainPanel.undoButton.isEnabled() || c.mainPanel.backwardItem.isEnabled());
		// pattern 1-2: the computer takes black, you play white's fourth stone at j8
		assertEquals(s.computerBlackMessage, clickAnswered(10, 7));
		assertFalse(c.mainPanel.undoButton.isEnabled() || c.mainPanel.backwardItem.isEnabled());
		click(10, 8);
		byte[][] p = new byte[2][2];
		// The engine is asked for two fifth-move candidates, matching the two proposals.
		assertEquals(2, c.engine.findCandidates((byte) -105, p, new int[2], (byte) 2, -100));
		byte[][] book = PositionTable.positionData[JosekiLoader.indexOfName(PositionTable.name, "12j8_5.pos")];
		assertTrue(marked(book[4][0], book[4][1]) && marked(p[0][0], p[0][1]) && marked(p[1][0], p[1][1]));
		// Three cells are checked but there are only 2 marks, so the book's fifth move coincides
		// with one engine candidate.
		assertEquals(2, marks());
		// A click off both proposals is refused with a message.
		assertEquals(s.chooseProposalMessage, clickAnswered(3, 3));
		assertFalse(c.mainPanel.undoButton.isEnabled() || c.mainPanel.backwardItem.isEnabled());
		click(p[1][0], p[1][1]);
		assertEquals(5, c.step);
		assertFalse(c.mainPanel.undoButton.isEnabled() || c.mainPanel.backwardItem.isEnabled());
		click(9, 8);
		waitSearch();
		assertEquals(7, c.step);
		assertTrue(c.mainPanel.undoButton.isEnabled() && c.mainPanel.backwardItem.isEnabled());
	}
}
