/*
 * Board evaluation is tested against a real GameController that Behind.open builds, or against a
 * bare GameBoard made by play. The helper game starts a gomoku or renju game with the man moving
 * first and places stones alternately from two lists. The helper fresh recounts a spoke's three
 * Line fields from a plain stone array. The helper dump turns every Square's evaluation state into
 * a string, so two boards or two moments can be compared. The tests check that incremental updates
 * match those counts and do not depend on move order, then check fives, threats, renju fouls,
 * their display, and candidate choice.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.*;
import org.junit.Test;

/** Board evaluation (issue 3): Line fields, fives, threats and renju fouls, as GameBoard and GameController join them. */
public class BoardEvaluationTest {
	/**
	 * Side codes as the board and engine use them; the stone arrays of fresh also hold them, with
	 * 0 for empty and 1 for the border.
	 */
	static final byte MAN = -100, COM = -105;

	static GameController game(boolean renju, int[][] man, int[][] com) throws Exception {
		GameController c = Behind.open("E", renju ? "GOMOKU2" : "GOMOKU").controller;
		Super.changePeriod = 1000000;
		c.mainPanel.soundItem.setState(false);
		c.setManFirst(true);
		c.newBoard();
		// Stones alternate man, computer while either list has entries, so the longer list ends
		// with its remaining stones played one after another.
		for (int i = 0; i < Math.max(man.length, com.length); i++) {
			if (i < man.length) c.placeManStone(man[i][0], man[i][1]);
			if (i < com.length) c.placeComputerStone(com[i][0], com[i][1]);
		}
		return c;
	}

	static void click(GameController c, int x, int y) throws Exception {
		Behind.click(c, x, y);
	}

	static Square cell(GameController c, byte side, int x, int y) {
		return c.board.getBoardFor(side)[x][y];
	}

	/** depth14, depth15, depth16 of spoke d of (x, y) for side s, counted afresh from the stones; null past a five. */
	static int[] fresh(byte[][] st, int x, int y, int d, byte s) {
		// Counting needs the border of 1s around 1..15, so each walk stops; n1 counts own stones
		// touching the cell, and n2 counts those just past one empty cell.
		int dx = Square.DELTA_X[d], dy = Square.DELTA_Y[d], k = 1, n1 = 0, n2 = 0, b = 1, e = 1;
		while (st[x + k * dx][y + k * dy] == s) { n1++; k++; }
		if (st[x + k * dx][y + k * dy] == 0)
			while (st[x + (k + 1 + n2) * dx][y + (k + 1 + n2) * dy] == s) n2++;
		while (st[x + b * dx][y + b * dy] != GameBoard.getOpponentSide(s) && st[x + b * dx][y + b * dy] != 1) b++;
		while (st[x + e * dx][y + e * dy] != 1) e++;
		// A gap counts only when n2 > 0: X X _ X gives n1 = 2 and n2 = 1, so min(2 * 3 - 1, 5) =
		// 5.
		int d15 = Math.max(Square.normalize(2 * n1), n2 > 0 ? Math.min(2 * (n1 + n2) - 1, 5) : 0);
		// depth16 is the distance to an opponent stone when that lies at most five cells away,
		// otherwise the distance to the border, as Line documents.
		return n1 >= 5 ? null : new int[] {2 * n1, d15, b <= 5 ? b : e};
	}

	static GameBoard play(List<int[]> moves) {
		GameBoard b = new GameBoard(null, (byte) 15, (byte) 3, (byte) 1);
		for (int[] m : moves)
			if (m[2] == MAN) b.placeManStone((byte) m[0], (byte) m[1]); else b.placeComputerStone((byte) m[0], (byte) m[1]);
		return b;
	}

	/**
	 * Covers every non-null Square of both sides, so equal strings mean equal totals, four states
	 * and spokes everywhere.
	 */
	static String dump(GameBoard b) {
		StringBuilder s = new StringBuilder();
		for (byte side : new byte[] {MAN, COM})
			for (Square[] row : b.getBoardFor(side))
				for (Square q : row)
					if (q != null) {
						s.append(q.total).append(Arrays.toString(q.fourStates)).append(Arrays.toString(q.fourPending)).append(Arrays.toString(q.totals));
						for (Line l : q.spokes) s.append(l.depth14).append(',').append(l.depth15).append(',').append(l.depth16).append(';');
					}
		return s.toString();
	}

	@Test
	public void stonePlayedOneByOneLeaveTheLinesAFreshCountGives() {
		Random r = new Random(3);
		for (int t = 0; t < 100; t++) {
			// Row and column 0 and 16 are border (1), leaving 1..15 playable even on the 9 x 9
			// games.
			byte[][] st = new byte[17][17];
			for (byte[] row : st) { row[0] = row[16] = 1; }
			Arrays.fill(st[0], (byte) 1);
			Arrays.fill(st[16], (byte) 1);
			List<int[]> moves = new ArrayList<>();
			while (moves.size() < 44) {
				// Even t plays on 1..9, odd t on the whole 15 x 15 board.
				int n = 9 + t % 2 * 6, x = 1 + r.nextInt(n), y = 1 + r.nextInt(n);
				if (st[x][y] == 0) moves.add(new int[] {x, y, st[x][y] = moves.size() % 2 == 0 ? MAN : COM});
			}
			// Board a takes the moves in order and b takes them shuffled; the spokes of the two
			// must match, so the result cannot depend on placing order.
			GameBoard a = play(moves), b;
			Collections.shuffle(moves, r);
			b = play(moves);
			// a stone tried and taken back leaves every record as it was
			String before = dump(a);
			PositionRecord[][] p = new PositionRecord[8][6], q = new PositionRecord[8][6];
			for (int x = 1; x <= 15; x++)
				if (st[x][8] == 0) { a.saveBoardState((byte) x, (byte) 8, MAN, p, q); a.undoPlacement((byte) x, (byte) 8, p, q); }
			assertEquals(before, dump(a));
			for (byte s : new byte[] {MAN, COM})
				for (int x = 1; x <= 15; x++)
					for (int y = 1; y <= 15; y++) {
						Square u = a.getBoardFor(s)[x][y], v = b.getBoardFor(s)[x][y];
						assertEquals(u.total < 0, v.total < 0);
						if (st[x][y] != 0 || u.total < 0)
							continue;
						for (int d = 0; d < 8; d++) {
							int[] f = fresh(st, x, y, d, s);
							Line l = u.spokes[d];
							if (f == null)
								continue;
							// depth16 is checked on every live spoke; the other two fields only
							// where both ways together leave room for more than five, e.g.
							// blockers 2 and 3 away sum to 5 and are skipped.
							assertEquals(f[2], l.depth16);
							// a dead direction (room for no five) is not followed any more
							if (l.depth16 + u.spokes[(d + 4) % 8].depth16 <= 5)
								continue;
							assertArrayEquals(t + ":" + x + "," + y + "/" + d, f, new int[] {l.depth14, l.depth15, l.depth16});
							assertTrue(l.checkEqual(v.spokes[d]));
						}
					}
		}
	}

	@Test
	public void fiveInAnyDirectionWinsAndIsColoured() throws Exception {
		GameController c = game(false, new int[0][], new int[0][]);
		for (byte side : new byte[] {MAN, COM})
			for (int d = 0; d < 4; d++) {
				c.newBoard();
				int dx = Square.DELTA_X[d], dy = Square.DELTA_Y[d];
				for (int i = 0; i < 4; i++) {
					// The other side spends its moves on row 14 at columns 2, 4, 6 and 8, away
					// from the line under test.
					c.placeManStone(side == MAN ? 6 + i * dx : 2 + 2 * i, side == MAN ? 8 + i * dy : 14);
					c.placeComputerStone(side == COM ? 6 + i * dx : 2 + 2 * i, side == COM ? 8 + i * dy : 14);
				}
				byte x = (byte) (6 + 4 * dx), y = (byte) (8 + 4 * dy);
				assertTrue(cell(c, side, x, y).total >= c.board.getWinThreshold());
				assertEquals(side, c.checkResult(x, y, side));
				// Win colours are read from the man's board for either winner.
				for (int i = 0; i <= 4; i++)
					assertSame(side == MAN ? BoardPanel.manWinColor : BoardPanel.computerWinColor, cell(c, MAN, 6 + i * dx, 8 + i * dy).color);
			}
	}

	@Test
	public void threatsShowAndTheComputerWinsOrBlocks() throws Exception {
		GameController c = game(false, new int[][] {{7, 8}, {8, 8}, {10, 8}}, new int[][] {{2, 2}, {2, 14}});
		// X X _ X: open on both ends; the gap makes a straight four, the end a broken one
		assertEquals(0x16, cell(c, MAN, 9, 8).fourStates[0]);
		assertEquals(0x15, cell(c, MAN, 6, 8).fourStates[0]);
		// From (6, 8) along row 8, depth15 is 5 (stones 7, 8, gap, 10), so altDepth is (5 + 1) / 2
		// + 2 = 5, reaching column 11, the cell past the last stone.
		assertEquals(11, 6 + cell(c, MAN, 6, 8).spokes[0].altDepth());
		c.placeComputerStone(11, 8);
		assertEquals(0x05, cell(c, MAN, 6, 8).fourStates[0]);
		PositionRecord[][] p = new PositionRecord[8][6], q = new PositionRecord[8][6];
		// Tentatively placing the man at (9, 8) makes 7 to 10 a four, so (6, 8) becomes a winning
		// point until undoPlacement restores it.
		c.board.saveBoardState((byte) 9, (byte) 8, MAN, p, q);
		assertEquals(0x08, cell(c, MAN, 6, 8).fourStates[0]);
		assertTrue(cell(c, MAN, 6, 8).total >= c.board.getWinThreshold());
		c.board.undoPlacement((byte) 9, (byte) 8, p, q);
		// the computer, to move, blocks the person's four ...
		click(c, 9, 8);
		// Polls up to 10 s for the computer's reply to the click.
		for (int i = 0; i < 200 && c.step < 8; i++) Thread.sleep(50);
		// With column 11 taken, (6, 8) is the four's only open end, so the computer's stone must
		// be there.
		assertEquals(COM, cell(c, MAN, 6, 8).total);
		// ... and completes its own five rather than blocking the person's open four
		c = game(false, new int[][] {{8, 8}, {9, 8}, {10, 8}, {3, 12}}, new int[][] {{5, 5}, {6, 5}, {7, 5}, {8, 5}});
		click(c, 11, 8);
		for (int i = 0; i < 200 && c.step < 10; i++) Thread.sleep(50);
		assertTrue(cell(c, MAN, 4, 5).total == COM || cell(c, MAN, 9, 5).total == COM);
		assertSame(BoardPanel.computerWinColor, cell(c, MAN, 7, 5).color);
	}

	@Test
	public void blackFoulsAreFoundAndNamed() throws Exception {
		int[][][] man = {{{6, 8}, {7, 8}, {8, 6}, {8, 7}}, {{5, 8}, {6, 8}, {7, 8}, {8, 5}, {8, 6}, {8, 7}},
			{{5, 8}, {7, 8}, {9, 8}, {11, 8}}, {{3, 8}, {4, 8}, {5, 8}, {7, 8}, {8, 8}}, {{4, 8}, {5, 8}, {6, 8}, {7, 8}}};
		int[][] at = {{8, 8}, {8, 8}, {8, 8}, {6, 8}, {8, 8}};
		// The expected evaluate values: 1 double-four, 2 double-three, 3 overline, 0 for no foul,
		// matching the order of named.
		int[] kind = {2, 1, 1, 3, 0};
		int[][] com = {{1, 1}, {1, 3}, {1, 5}, {1, 7}, {1, 9}, {1, 11}};
		for (int k = 0; k < 5; k++) {
			byte x = (byte) at[k][0], y = (byte) at[k][1];
			assertEquals(0, game(false, man[k], com).board.getBoardFor(MAN)[x][y].evaluate());
			// With the lists swapped, the computer (white) holds the shape, and it stays legal.
			GameController c = game(true, com, man[k]);
			assertEquals(0, cell(c, COM, x, y).evaluate());
			c = game(true, man[k], com);
			assertEquals(kind[k], cell(c, MAN, x, y).evaluate());
			if (kind[k] == 0)
				continue;
			GameController g = c;
			int[] result = new int[1];
			// checkResult runs on its own thread, since the dialog it shows blocks until
			// Behind.answer presses Ok.
			Thread t = new Thread(() -> result[0] = g.checkResult(x, y, MAN));
			t.start();
			String[] named = {"Black double-four.", "Black double-three.", "Black overline."};
			assertEquals(named[kind[k] - 1], Behind.answer("Ok", 5000));
			t.join(5000);
			assertEquals(COM, result[0]);
		}
	}

	@Test
	public void clickOnAStoneChangesNothing() throws Exception {
		GameController c = game(false, new int[][] {{8, 8}, {9, 9}}, new int[][] {{9, 8}, {7, 7}});
		String before = dump(c.board);
		int step = c.step;
		click(c, 9, 8);
		assertEquals("Try another point.", c.mainPanel.messageLabel1.getText());
		assertEquals(before, dump(c.board));
		assertEquals(step, c.step);
	}

	@Test
	public void displayFoulsMarksBlacksFoulPoints() throws Exception {
		// The foul points are a double three at (8, 8) and a double four at (7, 4); (9, 8) and (3,
		// 4) are not fouls.
		GameController c = game(true, new int[][] {{6, 8}, {7, 8}, {8, 6}, {8, 7}, {4, 4}, {5, 4}, {6, 4}, {7, 1}, {7, 2}, {7, 3}},
			new int[][] {{1, 1}, {1, 3}, {1, 5}, {1, 7}, {1, 9}, {1, 11}, {1, 13}, {3, 15}, {5, 15}, {15, 15}});
		BoardPanel p = c.mainPanel.boardPanel;
		BufferedImage image = (BufferedImage) p.buffer;
		int[][] points = {{8, 8}, {7, 4}, {9, 8}, {3, 4}};
		int[] before = new int[4];
		for (int i = 0; i < 4; i++)
			before[i] = image.getRGB(p.originX + (points[i][0] - 1) * p.cellStepX, p.originY + (points[i][1] - 1) * p.cellStepY);
		c.mainPanel.actionPerformed(new ActionEvent(c.mainPanel.viewItemTwo, ActionEvent.ACTION_PERFORMED, c.mainPanel.strings.foulsItem));
		for (int i = 0; i < 4; i++) {
			int rgb = image.getRGB(p.originX + (points[i][0] - 1) * p.cellStepX, p.originY + (points[i][1] - 1) * p.cellStepY);
			// Only the two foul points change colour, turning clearly red (red minus blue above
			// 80).
			assertEquals(i < 2, rgb != before[i] && (rgb >> 16 & 255) - (rgb & 255) > 80);
		}
	}

	@Test
	public void pointJoiningTwoOpenLinesLeadsTheCandidates() throws Exception {
		GameBoard b = game(false, new int[][] {{2, 2}, {2, 14}}, new int[][] {{7, 8}, {9, 6}}).board;
		byte[][] points = new byte[256][2];
		int[] scores = new int[256];
		b.selectCandidateMoves(COM, points, new PlayerState(b, COM), new PlayerState(b, MAN), new byte[100][2], (byte) 0, false, scores);
		// (9, 8) lies on the row of (7, 8) and the column of (9, 6), so it leads the list.
		assertArrayEquals(new byte[] {9, 8}, points[0]);
		assertTrue(scores[0] > GameBoard.tj1Score);
	}

	@Test
	public void visualPointsOfAWideGame() {
		// 25 stones on every third point leave more than 50 points worth a move
		GameBoard b = play(new ArrayList<int[]>());
		for (byte x = 1; x <= 15; x += 3)
			for (byte y = 1; y <= 15; y += 3)
				b.placeManStone(x, y);
		String before = dump(b);
		// Collecting visual points must leave the evaluation state unchanged, even with many
		// points.
		b.collectVisualPoints(MAN, b.getBoardFor(MAN), new byte[100][2]);
		assertEquals(before, dump(b));
	}
}
