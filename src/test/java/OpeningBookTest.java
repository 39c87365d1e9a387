import static org.junit.Assert.*;

import org.junit.Test;

/** The computer's move as GameController asks MoveSearcher for it after the man's click. */
public class OpeningBookTest {

	static void click(GameController c, int x, int y) throws Exception {
		Behind.click(c, x, y);
		// Waits up to 1200 × 50 ms = 60 s for the search thread.
		for (int i = 0; i < 1200 && c.searchThread != null && c.searchThread.isAlive(); i++)
			Thread.sleep(50);
	}

	static GameController game(int lookahead) throws Exception {
		GameController c = Behind.open("E", "GOMOKU").controller;
		c.setLookahead(lookahead);
		c.setManFirst(true);
		c.newGame();
		return c;
	}

	@Test
	public void josekiMoveAnswersItsOpening() throws Exception {
		// The search alone also answers this opening with the book's {9, 9}, so the book's move is
		// put at a point only the book would give, for this test.
		byte[][][] book = JosekiBook.MOVE_SEQUENCES;
		// A one-line book whose only move is (2, 14).
		JosekiBook.MOVE_SEQUENCES = new byte[][][] {{{2, 14}}};
		try {
			GameController c = game(3);
			// The computer is off for four clicks, so those clicks set both sides' stones.
			c.setComputerPlays(false);
			int[][] moves = {{8, 8}, {9, 7}, {7, 9}, {8, 7}};
			for (int[] m : moves)
				click(c, m[0], m[1]);
			c.setComputerPlays(true);
			click(c, 7, 7);
			// The book's checksum matches the position after five moves.
			assertEquals(JosekiBook.CHECKSUMS[0], GameRecord.computeSeed(5, c.history));
			assertEquals(6, c.step);
			// history[5] holds the sixth move, which is the computer's answer.
			assertEquals(2, c.history[5].current.x);
			assertEquals(14, c.history[5].current.y);
		} finally {
			JosekiBook.MOVE_SEQUENCES = book;
		}
	}

	@Test
	public void searchAnswersWithinItsLevelTime() throws Exception {
		GameController c = game(5);
		int[][] moves = {{8, 8}, {7, 9}, {9, 9}, {6, 8}};
		for (int[] m : moves) {
			int before = c.step;
			long start = System.currentTimeMillis();
			click(c, m[0], m[1]);
			long took = System.currentTimeMillis() - start;
			assertEquals(before + 2, c.step);
			// level High: 18 seconds a move
			assertTrue("answer took " + took + " ms", took < 18000);
		}
		// where the attack search cannot end by itself, its clock stops it: 20 plies, 1 second
		c.newBoard();
		int[][] open = {{8, 8}, {7, 8}, {7, 9}, {9, 7}, {9, 9}, {8, 9}, {6, 8}};
		for (int i = 0; i < open.length; i++)
			if (i % 2 == 0)
				c.placeManStone(open[i][0], open[i][1]);
			else
				c.placeComputerStone(open[i][0], open[i][1]);
		java.lang.reflect.Field f = GameController.class.getDeclaredField("searcher");
		f.setAccessible(true);
		MoveSearcher s = (MoveSearcher) f.get(c);
		long start = System.currentTimeMillis();
		// A 20-ply attack that finds no win here.
		assertFalse(s.serialAttack((byte) -105, new Move(), (byte) 20, new SearchNode(), (byte) 0, 1, true));
		long took = System.currentTimeMillis() - start;
		assertTrue(Clock.isExpired());
		// Its 1-second clock stops it, with 500 ms to spare.
		assertTrue("attack search took " + took + " ms", took >= 1000 && took < 1500);
	}
}
