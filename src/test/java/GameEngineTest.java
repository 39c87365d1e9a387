import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Test;

/** The position memory as the game controller, the searcher and the attack search use it. */
public class GameEngineTest {

	static GameController game(String type, boolean manFirst, int[][] moves) throws Exception {
		GameController c = Behind.open("E", type).controller;
		// The moves alternate starting with the side that moves first.
		c.manFirst = manFirst;
		c.newBoard();
		for (int i = 0; i < moves.length; i++)
			if ((i % 2 == 0) == manFirst)
				c.placeManStone(moves[i][0], moves[i][1]);
			else
				c.placeComputerStone(moves[i][0], moves[i][1]);
		return c;
	}

	static MoveSearcher searcher(GameController c) throws Exception {
		// The searcher field is private, so it is read by reflection.
		Field f = GameController.class.getDeclaredField("searcher");
		f.setAccessible(true);
		return (MoveSearcher) f.get(c);
	}

	@Test
	public void storedPositionIsFoundThereOnly() throws Exception {
		GameController c = game("GOMOKU", false, new int[][] {{8, 8}, {9, 9}});
		GameEngine e = c.engine;
		// With the deadline left at 0, store would treat every failed result as cut off by the
		// clock and drop it.
		Clock.start(60000);
		SearchNode node = GameEngine.child(GameEngine.child(new SearchNode(), -105, 7, 7), -100, 6, 6);
		node.setLast(new Move((byte) 5, (byte) 5));
		e.store(node, true, -105, 4, 2, (byte) -1, 2996);
		SearchNode other = GameEngine.child(new SearchNode(), -100, 7, 7);
		e.store(other, false, -105, 3, 2, (byte) 3, -1500);

		// A proven entry answers at every depth, 0 and 9 alike; another side, kind or stone set
		// misses.
		assertEquals(-1, e.lookup(node, -105, 4, 0));
		assertTrue(e.foundResult);
		assertEquals(5, e.foundX);
		assertEquals(5, e.foundY);
		assertEquals(2996, e.foundScore);
		assertEquals(-1, e.lookup(node, -105, 4, 9));
		assertEquals(-2, e.lookup(node, -100, 4, 2));
		assertEquals(-2, e.lookup(node, -105, 3, 2));
		assertEquals(-2, e.lookup(GameEngine.child(node, -100, 6, 7), -105, 4, 2));
		// a result that only ran out of depth holds where no more depth is left
		assertEquals(3, e.lookup(other, -105, 3, 2));
		assertFalse(e.foundResult);
		assertEquals(-2, e.lookup(other, -105, 3, 1));

		// the entry is the whole position: once the game plays those stones it is the root
		c.placeComputerStone(7, 7);
		c.placeManStone(6, 6);
		// With those stones in the root, the same whole position is reached from an empty node.
		assertEquals(-1, e.lookup(new SearchNode(), -105, 4, 0));
		assertEquals(2996, e.foundScore);
	}

	@Test
	public void theHintTakesTheMansRememberedWinNotTheComputers() throws Exception {
		GameController c = game("GOMOKU", false, new int[][] {{8, 8}, {9, 9}});
		// Each entry is the root plus one stone and a proven win, so both qualify as candidates.
		c.engine.store(GameEngine.child(new SearchNode(), -105, 3, 3), true, -105, 3, 0, (byte) -1, 3000);
		c.engine.store(GameEngine.child(new SearchNode(), -100, 4, 4), true, -100, 3, 0, (byte) -1, 3000);
		Move hint = searcher(c).findMove();
		assertEquals(4, hint.x);
		assertEquals(4, hint.y);
	}

	@Test
	public void renjuBooksGiveFifthMoveProposals() throws Exception {
		GameController c = game("RENJU", false, new int[][] {{8, 8}, {9, 7}, {10, 7}, {10, 8}});
		c.opening1 = 0;
		c.opening2 = 1;
		c.loadOpeningPositions(5);
		byte[][] points = new byte[2][2];
		int[] scores = new int[2];
		// At most 2 moves, with threshold -100.
		assertEquals(2, c.engine.findCandidates(-105, points, scores, (byte) 2, -100));
		// 12j8_5.pos (a strong win) first, then 12j8_9.pos (good)
		assertArrayEquals(new byte[] {8, 6}, points[0]);
		assertArrayEquals(new byte[] {11, 9}, points[1]);
		assertTrue(scores[0] > scores[1]);
	}

	@Test
	public void josekiBookMoveIsPlayed() throws Exception {
		GameController c = game("GOMOKU", true, new int[][] {{8, 8}, {9, 7}, {7, 9}, {8, 7}, {7, 7}});
		MoveSearcher s = searcher(c);
		s.preloadJoseki();
		byte[][] points = new byte[2][2];
		// Only the book move scores at least 3000.
		assertEquals(1, c.engine.findCandidates(-105, points, new int[2], (byte) 2, 3000));
		assertArrayEquals(new byte[] {9, 9}, points[0]);
		Move m = s.playStep(c.step);
		assertEquals(9, m.x);
		assertEquals(9, m.y);
	}

	@Test
	public void forcedWinByFoursIsPlayedAndRemembered() throws Exception {
		GameController c = game("GOMOKU", false, new int[][] {{4, 4}, {3, 4}, {5, 4}, {12, 12}, {6, 4},
				{14, 10}, {7, 5}, {10, 14}, {7, 6}, {13, 2}});
		MoveSearcher s = searcher(c);
		long start = System.currentTimeMillis();
		Move m = s.playStep(c.step);
		// getTimeLimit is in seconds.
		assertTrue(System.currentTimeMillis() - start < 1000 * s.getTimeLimit());
		// the four on row 4 that also makes a three on column 7
		assertEquals(7, m.x);
		assertEquals(4, m.y);
		c.placeComputerStone(m.x, m.y);
		c.placeManStone(8, 4);

		// the next search starts from what the engine remembers of this position
		GameEngine e = c.engine;
		// The two moves just played are now in the root, so the remembered position is looked up
		// with an empty node.
		assertEquals(-1, e.lookup(new SearchNode(), -105, 4, 0));
		assertTrue(e.foundResult);
		m = s.playStep(c.step);
		assertEquals(e.foundX, m.x);
		assertEquals(e.foundY, m.y);
		// an open four on column 7
		assertEquals(7, m.x);
		assertTrue(m.y == 3 || m.y == 7);
	}

	@Test
	public void attackSearchOnCrowdedBoards() throws Exception {
		int[][][] games = {{{8, 12}, {12, 4}, {12, 11}, {5, 10}, {11, 5}, {8, 5}, {12, 12}, {8, 11}, {4, 6}, {9, 7}, {7, 9}, {6, 8},
				{12, 8}, {10, 6}, {10, 8}, {5, 9}},
			{{8, 7}, {9, 8}, {5, 5}, {4, 11}, {12, 9}, {10, 8}, {12, 10}, {10, 11}, {7, 4}, {9, 9}, {10, 10}, {6, 10}, {5, 10},
				{7, 12}, {12, 5}, {8, 5}, {8, 12}, {11, 4}, {10, 6}, {4, 4}}};
		// a reply with gaps on many sides, and a line of three running to the edge
		byte[] side = {-100, -105};
		for (int g = 0; g < 2; g++)
			searcher(game("GOMOKU", false, games[g])).serialAttack(side[g], new Move(), (byte) 4, new SearchNode(), (byte) 0, 30, true);
	}
}
