/*
 * Drives a GOMOKU panel through its game loop the way a user would. open() builds the panel and
 * swaps the controller's sound clips for recorders. press and pick feed action and item events
 * straight into MainPanel. click polls the controller's busy flag, so each assertion sees any
 * computer answer already placed. Presses that raise a question run on a thread from later(),
 * while the test thread answers through Behind.answer and then joins. Board points are read
 * through getBoardFor((byte) -100), where a total of -100 or -105 marks the two sides' stones and
 * a non-negative total an empty point.
 */
import static org.junit.Assert.*;

import java.applet.AudioClip;
import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.util.*;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** Issue 5: the game loop as MainPanel and GameController run it on the user's clicks. */
public class GameFlowTest {
	MainPanel p;
	GameController c;
	LocalizedStrings s;
	/**
	 * Clips may play on the controller's or search thread while the test thread reads the list,
	 * hence the synchronized wrapper.
	 */
	final List<String> sounds = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void close() {
		// Disposes frames and dialogs alike, so no window from this test is still showing when the
		// next one starts.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	void open() throws Exception {
		p = Behind.open("E", "GOMOKU");
		c = p.controller;
		s = p.strings;
		// the applet's clips, each telling when it plays
		java.lang.reflect.Field f = GameController.class.getDeclaredField("soundPlayer");
		f.setAccessible(true);
		SoundPlayer sp = (SoundPlayer) f.get(c);
		// Checked before the clips are replaced, so the test also proves the real clips were
		// loaded.
		assertNotNull(sp.winClip);
		sp.stoneClip = ear("stone");
		sp.winClip = ear("win");
		sp.failClip = ear("fail");
		sp.yourMoveClip = ear("yourmove");
		sp.drawClip = ear("draw");
	}

	/**
	 * play appends the clip's name to sounds; loop and stop do nothing, so only plays are
	 * recorded.
	 */
	AudioClip ear(String name) {
		return new AudioClip() {
			public void play() { sounds.add(name); }
			public void loop() { }
			public void stop() { }
		};
	}

	static Thread later(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	/**
	 * Runs actionPerformed on the calling thread, not through the event queue, so a question it
	 * raises holds that thread up; callers that expect a question run it through later().
	 */
	void press(Object source, String label) {
		p.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, label));
	}

	/**
	 * A direct itemStateChanged does not flip a check item, so its state is flipped first; a
	 * Choice is passed as it is, and the caller selects the entry beforehand.
	 */
	void pick(ItemSelectable item) {
		if (item instanceof CheckboxMenuItem)
			((CheckboxMenuItem) item).setState(!((CheckboxMenuItem) item).getState());
		p.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	/** New game; while a game runs the question is answered with Ok. */
	void newGame() throws Exception {
		// Read before pressing, because only a running game asks for confirmation.
		boolean asks = c.isRunning();
		Thread t = later(() -> press(p.newButton, s.newGameLabel));
		if (asks)
			assertEquals(s.newGameConfirmMessage, Behind.answer(s.okLabel, 5000));
		t.join();
	}

	/** A press on the point (x, y); returns once the answer (if any) is on the board. */
	void click(int x, int y) throws Exception {
		Behind.click(c, x, y);
		while (c.busy)
			Thread.sleep(20);
	}

	int at(int x, int y) {
		return c.board.getBoardFor((byte) -100)[x][y].total;
	}

	Color color(int x, int y) {
		return c.board.getBoardFor((byte) -100)[x][y].color;
	}

	String message() {
		return p.messageLabel1.getText() + p.messageLabel2.getText();
	}

	@Test
	public void newGameFromButtonMenuAndPageAsksWhileAGameRuns() throws Exception {
		open();
		press(p.newButton, s.newGameLabel);
		// With the computer as black, a new game already holds its opening stone, so step counts
		// stones: 1 here, 3 after the man's click and its answer.
		assertEquals(1, c.step);
		assertEquals(-105, at(8, 8)); // Black: Computer opens at the centre
		assertEquals(s.yourTurnMessage, message());
		click(5, 5);
		assertEquals(3, c.step);
		Thread t = later(() -> new Super().mNewGame());
		// Answering No leaves the game as it was, still at step 3.
		assertEquals(s.newGameConfirmMessage, Behind.answer(s.noLabel, 5000));
		t.join();
		assertEquals(3, c.step);
		t = later(() -> press(p.newGameItem, s.newGameText));
		assertEquals(s.newGameConfirmMessage, Behind.answer(s.okLabel, 5000));
		t.join();
		assertEquals(1, c.step);
		// After Ok the board is cleared, so the man's earlier point is empty again.
		assertTrue(at(5, 5) >= 0);
		pick(p.secondPlayerCheckbox); // Black: You
		newGame();
		// With the man as black, nothing is played yet: step 0 and turn -100.
		assertEquals(0, c.step);
		assertEquals(-100, c.turn);
		click(8, 8);
		assertEquals(-100, at(8, 8));
		assertEquals(2, c.step);
	}

	@Test
	public void aClickAsTheSearchThreadEndsLocksNothing() throws Exception {
		open();
		newGame();
		// the search thread's last step: updateMenus, which waits for the controller's lock
		c.searchThread = later(() -> { AppUtil.sleep(500); c.updateMenus(); });
		// The join with a timeout, followed by isAlive, turns a lock-up between the click and that
		// thread into a failure instead of a hung test.
		Thread t = later(() -> Behind.click(c, 7, 7));
		t.join(10000);
		assertFalse(t.isAlive());
		while (c.busy)
			Thread.sleep(20);
		// 3 = computer's opening, the man's stone, and the computer's answer.
		assertEquals(3, c.step);
	}

	@Test
	public void theComputerAnswersInTimeWhileTheBarFillsAndTheClockRuns() throws Exception {
		open();
		p.depthChoice.select(0);
		// depthChoice.select(0) chose the entry; pick only reports the change, and the level shows
		// as difficulty 1 once the new game starts.
		pick(p.depthChoice); // Level: Low
		newGame();
		assertEquals(1, c.board.difficulty);
		Set<Object> seen = Collections.synchronizedSet(new HashSet<Object>());
		// A one-element array lets the watcher lambda read a flag the test thread clears later.
		boolean[] watch = {true};
		Thread w = later(() -> {
			while (watch[0]) {
				seen.add(p.progressBar.percent);
				seen.add(message());
				Thread.yield();
			}
		});
		long t0 = System.currentTimeMillis();
		click(7, 7);
		click(9, 9);
		long took = System.currentTimeMillis() - t0;
		watch[0] = false;
		w.join();
		assertEquals(-100, at(7, 7));
		assertEquals(5, c.step);
		// Two answers at Low: 2 * (6000 + 1000) = 14000 ms at most.
		assertTrue("" + took, took < 2 * (6000 + 1000)); // two answers of Low (6 s) and their sounds
		// Seeing 0 and the thinking message proves the bar was reset and the message shown during
		// a search.
		assertTrue("" + seen, seen.contains(s.thinkingMessage) && seen.contains(0));
		assertEquals(100, p.progressBar.percent);
		assertEquals(s.yourTurnMessage, message());
		// the man's time runs now, the computer's stands
		long man = c.clock.used(-100), computer = c.clock.used(-105);
		assertTrue(computer > 0);
		// After 1.1 s the man's used time must have grown by at least 1000 ms, and the computer's
		// must not have changed.
		Thread.sleep(1100);
		assertTrue(c.clock.used(-100) >= man + 1000);
		assertEquals(computer, c.clock.used(-105));
	}

	@Test
	public void fiveWinsOrLosesAndAClickAfterTheEndAsksForANewGame() throws Exception {
		open();
		pick(p.humanOpponentItem); // Opponent: You
		pick(p.secondPlayerItem); // Black: You
		newGame();
		// Player 1 takes (3..6, 5) and player 2 takes (3..6, 9); the click at (7, 5) then
		// completes five on row 5, from 3 to 7.
		for (int i = 3; i <= 6; i++) {
			click(i, 5);
			assertEquals(s.yourTurnPlayer2Message, message());
			click(i, 9);
			assertEquals(s.yourTurnMessage, message());
		}
		click(7, 5);
		assertEquals(s.youWinMessage, message());
		assertFalse(c.isRunning());
		for (int i = 3; i <= 7; i++)
			assertSame(BoardPanel.manWinColor, color(i, 5));
		assertTrue(sounds.contains("win"));
		// The click after the end raises a question and blocks, so it runs on its own thread; the
		// catch is there because a Runnable cannot throw.
		Thread t = later(() -> { try { click(10, 10); } catch (Exception e) { } });
		assertEquals(s.selectNewGameMessage, Behind.answer(s.okLabel, 5000));
		t.join();
		assertTrue(at(10, 10) >= 0);

		pick(p.computerOpponentItem); // Opponent: Computer
		pick(p.firstPlayerItem); // Black: Computer
		newGame();
		String[] shown = new String[1];
		// The computer's win message arrives only when the game ends, so the answer waits up to 60
		// s and is kept in a one-element array.
		t = later(() -> { try { shown[0] = Behind.answer(s.okLabel, 60000); } catch (Exception e) { } });
		// y runs 1, 3, 5 and so on, so the man's stones on column 1 are never adjacent, and at
		// most eight clicks fit.
		for (int y = 1; c.isRunning(); y += 2)
			click(1, y); // never in the computer's way
		t.join();
		assertEquals(s.computerWinsMessage, shown[0]);
		assertTrue(sounds.contains("fail"));
		int marked = 0;
		for (int x = 1; x <= 15; x++)
			for (int y = 1; y <= 15; y++)
				marked += color(x, y) == BoardPanel.computerWinColor ? 1 : 0;
		assertTrue(marked >= 5);
	}

	@Test
	public void aFullBoardIsADrawAndSoundOffIsSilent() throws Exception {
		open();
		pick(p.humanOpponentItem);
		pick(p.secondPlayerItem);
		pick(p.size9Item);
		pick(p.soundItem); // Sound off
		newGame();
		assertEquals(9, c.board.boardSize);
		// two colourings of the 9 x 9 board without five in a row, played alternately
		List<int[]> black = new ArrayList<int[]>(), white = new ArrayList<int[]>();
		for (int x = 1; x <= 9; x++)
			for (int y = 1; y <= 9; y++)
				(((x - 1) / 2 + y) % 2 == 1 ? black : white).add(new int[] {x, y});
		for (int i = 0; c.isRunning(); i++) {
			int[] m = (i % 2 == 0 ? black : white).get(i / 2);
			click(m[0], m[1]);
		}
		assertEquals(s.drawMessage, message());
		assertTrue(c.step > 70);
		// Stones were placed and the game ended, yet no clip played, because sound was turned off.
		assertTrue(sounds.isEmpty());
	}

	@Test
	public void backwardAndForwardTakeBackAndReplayAMoveAndItsAnswer() throws Exception {
		open();
		newGame();
		click(7, 7);
		// Copied so that taking moves back and replaying them cannot change the saved point.
		Move a = c.history[2].current.copy();
		click(9, 9);
		Move b = c.history[4].current.copy();
		// One backward step removes both the man's move and its answer: step 5 becomes 3.
		press(p.undoButton, s.backwardLabel);
		assertEquals(3, c.step);
		assertTrue(at(9, 9) >= 0 && at(b.x, b.y) >= 0);
		assertSame(BoardPanel.manLastMoveColor, color(7, 7)); // the last moves show again as last
		assertSame(BoardPanel.computerLastMoveColor, color(a.x, a.y));
		assertTrue(p.undoButton.isEnabled() && p.redoButton.isEnabled() && p.backwardItem.isEnabled() && p.forwardItem.isEnabled());
		press(p.backwardItem, s.backwardLabel);
		assertEquals(1, c.step);
		// At step 1 only the computer's opening is left, and both backward controls are disabled.
		assertFalse(p.undoButton.isEnabled() || p.backwardItem.isEnabled());
		press(p.redoButton, s.forwardLabel);
		press(p.forwardItem, s.forwardLabel);
		assertEquals(5, c.step);
		assertEquals(-100, at(9, 9));
		assertEquals(-105, at(b.x, b.y));
		assertSame(BoardPanel.manStoneColor, color(7, 7));
		assertSame(BoardPanel.computerStoneColor, color(a.x, a.y));
		assertFalse(p.redoButton.isEnabled() || p.forwardItem.isEnabled());
		click(3, 3); // the game goes on from there
		assertEquals(7, c.step);
	}

	@Test
	public void twoPlayersLevelsBoardSizesAndNumbersTakeEffect() throws Exception {
		open();
		pick(p.size13Item);
		// Item 3 of the level menu, which shows as difficulty 9 after the new game.
		pick((CheckboxMenuItem) p.depthMenu.getItem(3)); // Level: Highest from the menu
		newGame();
		assertEquals(13, c.board.boardSize);
		assertEquals(9, c.board.difficulty);
		// On a 13 x 13 board the centre is (7, 7).
		assertEquals(-105, at(7, 7));
		pick(p.humanOpponentItem); // Opponent: You
		// With the opponent switched to You in mid-game, the click is not answered; the turn
		// passes to the second player.
		click(5, 5);
		assertEquals(-100, at(5, 5));
		assertEquals(-105, c.turn);
		assertEquals(s.yourTurnPlayer2Message, message());
		click(6, 6); // the second player's stone
		assertEquals(-105, at(6, 6));
		assertEquals(3, c.step);
		assertEquals(s.yourTurnMessage, message());
		// Number: the stone at the centre shows its move number
		int[] before = pixels(7, 7);
		pick(p.showNumberItem);
		assertFalse(Arrays.equals(before, pixels(7, 7)));
	}

	/** The board buffer's pixels around the point (x, y). */
	int[] pixels(int x, int y) throws Exception {
		// Gives the repaint time to reach the buffer before it is read.
		Thread.sleep(300);
		BoardPanel b = p.boardPanel;
		int r = b.fontSize;
		// Reads an r x r square centred on the grid point; for x = 7 its left edge is originX + 6
		// * cellStepX - r / 2.
		return ((BufferedImage) b.buffer).getRGB(b.originX + (x - 1) * b.cellStepX - r / 2,
				b.originY + (y - 1) * b.cellStepY - r / 2, r, r, null, 0, r);
	}
}
