import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

/** Issue 7: the Problem menu's 20 positions, and games saved and opened as .pos files. */
public class ProblemTest {
	static {
		System.setProperty("sun.awt.disableGtkFileDialogs", "true"); // AWT's own file dialog, which a test can answer
	}

	MainPanel p;
	GameController c;
	LocalizedStrings s;

	@After
	public void close() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	void open() throws Exception {
		p = Behind.open("E", "GOMOKU");
		c = p.controller;
		s = p.strings;
	}

	static Thread later(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	void press(MenuItem item) {
		p.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
	}

	void withFile(MenuItem item, File file) throws Exception {
		chooseFile(item, file).join();
		waitComputer();
	}

	/** Chooses the item and answers the file dialog it opens with file (null: Cancel). */
	Thread chooseFile(MenuItem item, File file) throws Exception {
		Thread t = later(() -> press(item));
		FileDialog d = null;
		while (d == null) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing())
					d = (FileDialog) w;
		}
		// Gives the dialog time to lay out its fields and buttons.
		Thread.sleep(300);
		TextField name = null;
		Button ok = null, cancel = null;
		// Of the dialog's components, the first button is taken as Ok and the last as Cancel.
		for (Component k : all(d, new java.util.ArrayList<Component>())) {
			if (k instanceof TextField)
				name = (TextField) k; // the last one holds the file's name
			if (k instanceof Button && ok == null)
				ok = (Button) k;
			if (k instanceof Button)
				cancel = (Button) k;
		}
		TextField n = name;
		Button b = file == null ? cancel : ok;
		// The text and the button's listeners run on the event thread, as a real click would.
		EventQueue.invokeAndWait(() -> {
			if (file != null)
				n.setText(file.getPath());
			for (ActionListener l : b.getActionListeners())
				l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
		});
		return t;
	}

	static java.util.List<Component> all(Container c, java.util.List<Component> found) {
		for (Component k : c.getComponents()) {
			found.add(k);
			if (k instanceof Container)
				all((Container) k, found);
		}
		return found;
	}

	void waitComputer() throws Exception {
		while (c.busy)
			Thread.sleep(20);
	}

	int at(int x, int y) {
		return c.board.getBoardFor((byte) -100)[x][y].total;
	}

	@Test
	public void eachProblemItemLoadsItsPositionWithTheRightSideToMove() throws Exception {
		open();
		// Opponent: You, so no loaded position is answered by the computer.
		p.itemStateChanged(new ItemEvent(p.humanOpponentItem, ItemEvent.ITEM_STATE_CHANGED, p.humanOpponentItem, 1)); // Opponent: You
		for (int k = 0; k < 20; k++) {
			// Items 0-9 give Z1 to Z10 and items 10-19 give Wc1 to Wc10, so k = 10 gives
			// "Wc1.pos".
			MenuItem item = k < 10 ? p.zoneItems[k] : p.wcItems[k - 10];
			press(item);
			String file = (k < 10 ? "Z" : "Wc") + (k % 10 + 1) + ".pos";
			assertEquals(file, SaveDialog.lastFileName);
			byte[][] moves = OpeningBook.problemMoves[JosekiLoader.indexOfName(OpeningBook.name, file)];
			assertEquals(file, moves.length, c.step);
			for (int i = 0; i < moves.length; i++) // Black: Computer has the odd moves
				assertEquals(file, i % 2 == 0 ? -105 : -100, at(moves[i][0], moves[i][1]));
			// After an even number of moves, -105 is to move.
			assertEquals(file, moves.length % 2 == 0 ? -105 : -100, c.turn);
		}
		// against the computer it plays on when the move is its own, as black or as white
		p.itemStateChanged(new ItemEvent(p.computerOpponentItem, ItemEvent.ITEM_STATE_CHANGED, p.computerOpponentItem, 1));
		press(p.zoneItems[0]); // Z1: 12 moves, black to move
		waitComputer();
		// The computer, playing black, made the 13th move.
		assertEquals(13, c.step);
		assertEquals(-105, at(c.history[12].current.x, c.history[12].current.y));
		assertEquals(-100, c.turn);
		// Black: You, so the computer now plays white.
		p.itemStateChanged(new ItemEvent(p.secondPlayerItem, ItemEvent.ITEM_STATE_CHANGED, p.secondPlayerItem, 1));
		press(p.zoneItems[6]); // Z7: 17 moves, white to move
		waitComputer();
		assertEquals(18, c.step);
		assertEquals(-100, at(OpeningBook.problemMoves[4][0][0], OpeningBook.problemMoves[4][0][1]));
		assertEquals(-105, at(c.history[17].current.x, c.history[17].current.y));
	}

	@Test
	public void saveWritesThePosFileAndOpenRestoresIt() throws Exception {
		open();
		p.mNewGame();
		Behind.click(c, 7, 7);
		waitComputer();
		File file = new File(Files.createTempDirectory("pos").toFile(), "game.pos");
		withFile(p.saveItem, file); // File > Save
		byte[] bytes = Files.readAllBytes(file.toPath());
		// The file holds a count, then one byte per move; three moves give 4 bytes.
		assertEquals(4, bytes.length);
		assertEquals(3, bytes[0]);
		assertEquals(7 * 15 + 7, bytes[1]); // (8, 8): 15 * (y - 1) + x - 1
		assertEquals(6 * 15 + 6, bytes[2]);
		Move answer = c.history[2].current.copy();

		// A game is running, so mNewGame asks; it runs on its own thread and is answered with Ok.
		Thread t = later(() -> p.mNewGame());
		Behind.answer(s.okLabel, 5000);
		t.join();
		assertEquals(1, c.step);
		withFile(p.openItem, file); // File > Open
		assertEquals(3, c.step);
		assertEquals(-105, at(8, 8));
		assertEquals(-100, at(7, 7));
		assertEquals(-105, at(answer.x, answer.y));
		assertEquals(-100, c.turn);
		assertTrue(c.isRunning());

		// a cancelled dialog changes nothing
		withFile(p.openItem, null);
		assertEquals(3, c.step);
		assertTrue(c.isRunning());
		// a cell past the board: the bad-file message, and the moves before it stay
		File bad = new File(file.getParentFile(), "bad.pos");
		// 230 is past the last cell, since 15 × 15 = 225 cells are numbered 0 to 224. Above 127,
		// it needs the byte cast.
		Files.write(bad.toPath(), new byte[] {3, 7 * 15 + 7, (byte) 230, 0});
		Thread t2 = chooseFile(p.openItem, bad);
		assertEquals(s.badPosFileMessage, Behind.answer(s.okLabel, 5000));
		t2.join();
		// Only the move before the bad cell, (8, 8), stays, and the game is stopped.
		assertEquals(1, c.step);
		assertEquals(-105, at(8, 8));
		assertFalse(c.isRunning());
	}
}
