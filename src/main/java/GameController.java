/*
 * Runs a board game between a person and the computer, or between two people, on a GameBoard: it
 * turns mouse clicks into moves, runs the computer's reply on a worker thread, and keeps the view,
 * engine, clock and menus in step. Stones the game keeps go through placeManStone or
 * placeComputerStone. These snapshot the board into the history entry for the current step before
 * and after the change, so undo and redo can restore whole positions, while step and maxStep track
 * the current and the furthest move. A click passes through handleClick, which calls checkResult
 * before placing the stone and then starts a thread whose run method calls playTurn. Under the
 * renju opening rule the first five moves follow a scripted exchange of fixed pattern points and
 * proposed moves, and loadOpeningPositions seeds the engine with stored positions. Most methods
 * synchronize on the controller, and the turn field (-100 or -105) decides who moves next.
 */
import java.awt.Color;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

class GameController extends GameRecord implements Runnable
{

	/**
	 * Holds the most recently built dialog; startOpening reads its confirmed flag straight after
	 * constructing it.
	 */
	public ConfirmDialog dialog;
	public Clock clock;

	/**
	 * Both threads run this object's run method, which tells them apart by comparing
	 * Thread.currentThread() with these fields.
	 */
	Thread searchThread = null, progressThread = null;

	/**
	 * Click coordinates handed to the search thread. startSearch overwrites them only for a
	 * positive x, so a call with -1 leaves the old pair, which playTurn ignores on the man's turn.
	 */
	byte pendingX, pendingY;

	/**
	 * When run executes on this thread, it syncs the panel and draws the single cell at paintX,
	 * paintY in paintColor, provided paintX is positive.
	 */
	Thread paintThread = null;

	byte paintX, paintY;

	Color paintColor;
	AppletAssets config;

	private BoardPanel boardPanel;
	MainPanel mainPanel;
	private LocalizedStrings strings;

	private Square[][] manSquares;
	private Square[][] computerSquares;

	private SoundPlayer soundPlayer;

	public GameBoard board = null;
	private MoveSearcher searcher;

	Logger log;

	GameEngine engine = new GameEngine();

	private static final byte LIMIT = 100;

	public final static byte NONE = 0;
	/**
	 * Set while a click or a search is being handled; updateMenus then disables the navigation and
	 * game menus until it is cleared again.
	 */
	boolean busy = false;
	/**
	 * An x of zero or less means no move yet; initBoard sets -1, and every repaint of the
	 * last-move marker first checks x > 0.
	 */
	Move lastManMove = new Move();

	Move lastComputerMove = new Move();
	/**
	 * Number of stones on the board and index of the history entry the next placement fills.
	 */
	int step;

	/**
	 * Furthest step reached; each placement sets it back to step, so a new move after undo drops
	 * the redo line.
	 */
	int maxStep;

	// -100: the man is to move, -105: the computer is to move
	int turn = -100;
	/**
	 * True when the man plays the first stone; updateSide, updateTitle and the opening script read
	 * it to decide colours and who holds each stone.
	 */
	boolean manFirst = false;
	boolean showHint = false;

	boolean showSuggestion = false;

	private boolean running = false;

	/**
	 * When false, the second person's clicks are still placed through placeComputerStone, and
	 * playTurn only marks an optional suggestion.
	 */
	boolean computerPlays = true;
	private byte boardSize;

	private byte level;

	private byte rule;

	private byte subRule;

	private byte gameMode = 1;

	/**
	 * Set by showFouls; the next placement, undo or redo clears the pink marks first and resets
	 * it.
	 */
	private boolean foulsShown = false;

	Image image;

	final static int LOAD_BY_DIALOG = 1;

	final static int LOAD_BY_NAME = 2;
	boolean firstGame = true;

	static int counter = 1;

	static long lastKeepAlive = 0;

	/**
	 * Sized 17 so a 15-point board plus its two border rows fits; saveSquares fills these and
	 * compareSquares checks the live board against them.
	 */
	Square savedManSquares[][] = new Square[17][17];

	Square savedComputerSquares[][] = new Square[17][17];
	long timeLimitSeconds = 0;
	/**
	 * Point indices of the two allowed second moves, (9,7) giving 98 and (8,7) giving 97; opening1
	 * is the index into this array.
	 */
	int secondMoves[] =
	{toIndex(9, 7), toIndex(8, 7)};

	final static byte OPENING_COUNT = 12;
	/**
	 * One row of OPENING_COUNT candidate third moves per entry of secondMoves; opening1 selects
	 * the row and opening2 the column.
	 */
	int openings[][] =
	{
			{toIndex(10, 6), toIndex(10, 7), toIndex(10, 8),
					toIndex(10, 9), toIndex(10, 10),

					toIndex(9, 8), toIndex(9, 9), toIndex(9, 10), toIndex(8, 9), toIndex(8, 10), toIndex(7, 9), toIndex(7, 10), },

			{toIndex(8, 6), toIndex(9, 6), toIndex(10, 6), toIndex(9, 7), toIndex(10, 7), toIndex(9, 8), toIndex(10, 8), toIndex(8, 9), toIndex(9, 9), toIndex(10, 9), toIndex(8, 10), toIndex(9, 10), },
	};
	int opening1, opening2;
	/**
	 * The two proposed fifth moves as point indices; filled by the computer in case 3 of
	 * handleClick or by the man in case 4.
	 */
	int fifthChoices[] =
	new int[2];

	/**
	 * -1 until the man has proposed a first fifth move, then 1 while the second proposal is
	 * awaited; reset to -1 once the computer has chosen.
	 */
	int fifthState = -1;
	/**
	 * Name suffixes of stored positions, grouped by the score loadOpeningPositions passes to
	 * engine.store: 3000 here, then 100, 0, -100 and -3000 for the later groups.
	 */
	static String[] strongWinFiles =
	{"5", "7"};
	/**
	 * The loops in loadOpeningPositions run to these counts, not to the array lengths, so each
	 * count has to match its array.
	 */
	static byte strongWinCount = 2;
	static String[] goodFiles =
	{"9", "11"};
	static byte goodCount = 2;
	static String[] evenFiles =
	{"13", "15", "17"};
	static byte evenCount = 3;
	static String[] badFiles =
	{"19"};
	static byte badCount = 1;
	static String[] lostFiles =
	{"21", "23", "25", "27"};
	static byte lostCount = 4;

	private void onGameEnd()
	{

	}

	public synchronized void placeComputerStone(int i, int j)
	{

		placeComputerStone((byte) i, (byte) j);
	}

	public synchronized void placeComputerStone(byte i, byte j)
	{
		placeComputerStone(i, j, true);
	}

	/**
	 * Places a stone for the computer side. The order matters: saveBefore snapshots the board
	 * before GameBoard changes it, and saveAfter runs only after lastComputerMove has been
	 * updated, so a redo restores both the cells and the last-move marker. With paint false, as in
	 * replayMoves, colours are still recorded in manSquares but nothing is drawn and no sound
	 * plays.
	 */
	public synchronized void placeComputerStone(byte i, byte j, boolean paint)
	{
		saveBefore(step, i, j);

		board.placeComputerStone(i, j);
		// manSquares also holds the display data (move number and colour) for both sides' stones,
		// and syncBoardPanel copies it to the panel.
		manSquares[i][j].moveNumber = (short) (step + 1);

		// The previous computer stone loses its last-move colour, but only if it still has it, so
		// win or pink colours set elsewhere stay.
		if (lastComputerMove.x > 0)
		{
			if (manSquares[lastComputerMove.x][lastComputerMove.y].color == BoardPanel.computerLastMoveColor)
			{
				manSquares[lastComputerMove.x][lastComputerMove.y].color = BoardPanel.computerStoneColor;
				if (paint) drawStone(lastComputerMove.x, lastComputerMove.y, BoardPanel.computerStoneColor);
			}
		}

		// checkResult runs before this method and may already have coloured the stone as part of a
		// winning line; that colour is kept.
		if ((manSquares[i][j].color == null)
				|| (manSquares[i][j].color != BoardPanel.computerWinColor))
		{
			manSquares[i][j].color = BoardPanel.computerLastMoveColor;
			if (paint)
			{
				soundPlayer.play(SoundPlayer.SOUND_STONE, mainPanel.soundItem.getState());
				drawStone(i, j, BoardPanel.computerLastMoveColor);
			}
		}

		lastComputerMove.x = i;
		lastComputerMove.y = j;

		saveAfter(step, i, j);

		// Advancing step after saveAfter keeps the before and after snapshots of this move in the
		// same history entry.
		step++;

		maxStep = step;

		// The engine keeps its own move list, so every placement is reported to it as well.
		engine.addMove(i, j, (byte) -105);

	}

	/**
	 * Builds the title text from rule, game mode, computer colour, level and last file name; for
	 * example rule 2 and subRule 1, game mode 1, manFirst false and level 3 give the renju label,
	 * the match label, the computer as black and the ordinary level label.
	 */
	void updateTitle()
	{
		String strBoardRule = "";

		if (isRenjuOpening())
			strBoardRule = "[" + strings.renjuRuleLabel + "-";

		else if ((rule == 2) && (subRule == 2))
			strBoardRule = "[" + strings.withFoulRuleLabel + "-";
		else
			strBoardRule = "[" + strings.noFoulRuleLabel + "-";

		String strGameType = "";

		if (gameMode == 1)
			strGameType = strBoardRule + strings.matchLabel + "]";

		else
			strGameType = strBoardRule + strings.solutionLabel + "]";

		String strComputerSide = "";

		// If the man moves first, the computer plays white.
		if (manFirst == true)
			strComputerSide = strGameType + strings.computerLabel + ":" + strings.whiteText + " ";
		else
			strComputerSide = strGameType + strings.computerLabel + ":" + strings.blackLabel + " ";

		String strLevel = strComputerSide + strings.levelLabel + ":";

		// Only the levels 1, 3, 5 and 9 add a label; any other level leaves the text after the
		// colon empty.
		switch (level)
		{
			case 1:
				strLevel += strings.lowLabel;
				break;
			case 3:
				strLevel += strings.ordinaryLabel;
				break;
			case 5:
				strLevel += strings.highLabel;
				break;
			case 9:
				strLevel += strings.highestLabel;
				break;
			default:
				break;
		}

		String strName = strLevel + " <" + SaveDialog.lastFileName + ">";

	}

	public void setTimeLimit(long seconds)
	{
		timeLimitSeconds = seconds;
	}

	/**
	 * Debug output: repaints, logs the search settings and the engine state, then asks the solver
	 * to mark attack points for the man's side.
	 */
	public synchronized void dumpEngine()
	{

		repaintBoard(true);

		Logger.debug("========================");
		Logger.debug("now LOOKAHEAD :" + board.difficulty);
		Logger.debug("now look for4 :" + GameBoard.thinkDepth);
		engine.dump();
		Logger.debug("next search all valuable serial attack points");
		searcher.solver.markAttackPoints((byte) -100);

	}

	static int toIndex(int x, int y)
	{
		return toIndex((byte) x, (byte) y);
	}

	// Index of a 1-based board point on a 15x15 board
	static int toIndex(byte x, byte y)
	{
		// For example, point (9,7) gives (7-1)*15+9-1 = 98; toColumn and toRow turn 98 back into 9
		// and 7.
		return ((y - 1) * 15 + x - 1);
	}

	/**
	 * Both values feed isRenjuOpening (rule 2 with subRule 1) and updateTitle (rule 2 with subRule
	 * 2 shows the with-foul label).
	 */
	public synchronized void setRule(byte rule, byte subRule)
	{
		this.rule = rule;
		this.subRule = subRule;

		System.out.println(new StringBuffer().append("Rule is ").append(
				this.rule).append(" rule2 is ").append(subRule).toString());

	}

	public synchronized void setFoulRule(byte rule)
	{
		this.rule = rule;
	}

	// Plays the problem file from OpeningBook onto a fresh board, odd moves to the side manFirst gives them
	synchronized void loadRecord(String file, boolean manFirst)
	{
		// An unknown name returns before newBoard, so the current game stays untouched.
		int k = JosekiLoader.indexOfName(OpeningBook.name, file);
		if (k < 0)
			return;
		newBoard();
		for (int i = 0; i < OpeningBook.problemMoves[k].length; i++)
		{
			byte x = OpeningBook.problemMoves[k][i][0], y = OpeningBook.problemMoves[k][i][1];
			int result;
			// With manFirst true, the moves at even indices (the first, third and so on) go to the
			// man; with manFirst false they go to the computer.
			if ((i % 2 == 0) != manFirst)
			{
				// The result is checked before the stone is placed, as in normal play, so a win or
				// foul found while replaying stops the load at that move.
				result = checkResult(x, y, (byte) -105);
				placeComputerStone(x, y);
				// setTurnQuiet switches the turn without the status messages setTurn would show
				// for each replayed stone.
				setTurnQuiet(-100);
			} else
			{
				result = checkResult(x, y, (byte) -100);
				placeManStone(x, y);
				setTurnQuiet(-105);
			}
			if (result != 0)
			{
				gameOver(result);
				busy = false;
				updateMenus();
				return;
			}
		}
	}

	/**
	 * Starts a new search thread, first waiting for any earlier one to end. Callers hold this
	 * object's lock, which wait requires; wait(10) releases it so the ending thread can finish its
	 * synchronized calls.
	 */
	private void startSearch(byte x, byte y)
	{

		while ((searchThread != null) && (searchThread.isAlive()))
		{
			try
			{
				wait(10); // lets the ending search thread take the lock
			} catch (InterruptedException e)
			{

			}
		}

		// Only positive coordinates replace the pending pair; callers pass -1 when the computer
		// should answer without a new click.
		if (x > 0)
		{
			pendingX = x;

			pendingY = y;
		}

		searchThread = new Thread(this);
		searchThread.start();
	}

	/**
	 * Takes back one pair of moves, the computer's and the man's, and only while it is the man's
	 * turn with at least two stones down. For example, at step 6 it erases both last stones,
	 * restores history entries 5 and 4, ends at step 4 and recolours the last-move markers stored
	 * in history[4].
	 */
	public synchronized void undo()
	{

		if ((step >= 2) && (turn == -100))
		{

			if (foulsShown)
			{
				clearMarks();
				repaintBoard(true);
				foulsShown = false;
			}
			engine.reset();
			mainPanel.clearMarks();
			byte computerX, computerY;
			// At the end of the line the last moves are in the fields; after an earlier undo they
			// come from the before-copies kept in the current history entry.
			if (maxStep == step)
			{
				computerX = lastComputerMove.x;
				computerY = lastComputerMove.y;
			} else
			{
				computerX = history[step].computerMoveBefore.x;
				computerY = history[step].computerMoveBefore.y;
			}
			Logger.trace("computer = " + computerX + "," + computerY);

			// A last move with x of zero or less has no stone to erase.
			if (computerX > 0)
			{
				Logger.trace("computer = " + computerX + "," + computerY);
				drawStone((int) computerX, (int) computerY, BoardPanel.eraseColor);
			}
			byte manX, manY;
			if (maxStep == step)
			{
				manX = lastManMove.x;
				manY = lastManMove.y;
			} else
			{
				manX = history[step].manMoveBefore.x;
				manY = history[step].manMoveBefore.y;
			}
			Logger.trace("man = " + manX + "," + manY);

			if (manX > 0)
					drawStone((int) manX, (int) manY, BoardPanel.eraseColor);

			// Each restore replays one entry's before-snapshot, so the two steps undo the two most
			// recent placements in reverse order.
			step--;
			board.restoreSnapshot(history[step].current.x, history[step].current.y, history[step].manCellsBefore, history[step].computerCellsBefore);
			step--;
			board.restoreSnapshot(history[step].current.x, history[step].current.y, history[step].manCellsBefore, history[step].computerCellsBefore);

			// Only from step 1 on is there a history entry whose before-copies describe the last
			// moves; at step 0 both markers are cleared.
			if (step >= 1)
			{
				Logger.trace("Step:" + step);

				lastComputerMove = history[step].computerMoveBefore.copy();
				lastManMove = history[step].manMoveBefore.copy();

				if (lastComputerMove.x > 0)
				{
					// The last-move colour comes back only on a stone still shown in plain or win
					// colour; other marks are left as they are.
					if ((manSquares[lastComputerMove.x][lastComputerMove.y].color == BoardPanel.computerStoneColor)
							|| (manSquares[lastComputerMove.x][lastComputerMove.y].color == BoardPanel.computerWinColor))
					{
						manSquares[lastComputerMove.x][lastComputerMove.y].color = BoardPanel.computerLastMoveColor;

						drawStone(lastComputerMove.x, lastComputerMove.y, BoardPanel.computerLastMoveColor);

					}
				}

				if (lastManMove.x > 0)
				{
					if ((manSquares[lastManMove.x][lastManMove.y].color == BoardPanel.manStoneColor)
							|| (manSquares[lastManMove.x][lastManMove.y].color == BoardPanel.manWinColor))
					{
						manSquares[lastManMove.x][lastManMove.y].color = BoardPanel.manLastMoveColor;
						drawStone(lastManMove.x, lastManMove.y, BoardPanel.manLastMoveColor);

					}
				}

			} else
			{
				lastComputerMove = new Move();
				lastManMove = new Move();
			}
		}

	}

	public synchronized void saveSquares()
	{
		saveSquares(board, savedManSquares, savedComputerSquares);
	}

	/**
	 * Copies both sides' squares, border included (indices 0 to boardSize+1), so the target arrays
	 * need boardSize+2 rows and columns.
	 */
	public static synchronized void saveSquares(GameBoard board, Square[][] manCopy, Square[][] computerCopy)
	{

		Square[][] w = board.getBoardFor((byte) -100);

		Square[][] v = board.getBoardFor((byte) -105);

		for (int i = 0; i < board.boardSize + 2; i++)
			for (int j = 0; j < board.boardSize + 2; j++)
			{
				manCopy[i][j] = w[i][j].copy();
				computerCopy[i][j] = v[i][j].copy();

			}
	}

	public void newBoard()
	{

		newBoard(true);

	}

	/**
	 * Rebuilds everything for a fresh game in order: new board and squares, panel copy, side
	 * colours, an optional full repaint, running state, title, engine reset and the searcher's
	 * level from the game mode. With needPaint false, as in replayMoves, the buffer is not
	 * rebuilt.
	 */
	public void newBoard(boolean needPaint)
	{
		initBoard();
		syncBoardPanel();
		updateSide();
		if (needPaint)
		{
			boardPanel.rebuildBuffer();
			repaintBoard();
		}
		setRunning(true);
		updateTitle();
		engine.reset();
		searcher.setLevel(gameMode);
	}

	public synchronized void setLookForFour(int n)
	{
		// thinkDepth is a static GameBoard field, so the change applies to boards made later as
		// well.
		if (board != null)
			GameBoard.thinkDepth = (byte) n;

	}

	public synchronized void compareSquares()
	{
		compareSquares(board, savedManSquares, savedComputerSquares);
	}

	/**
	 * Logs each border-inclusive square whose totals differ from the saved copy, for the man's
	 * board and the computer's board separately.
	 */
	public static synchronized void compareSquares(GameBoard board, Square[][] manCopy, Square[][] computerCopy)
	{

		Square[][] w = board.getBoardFor((byte) -100);

		Square[][] v = board.getBoardFor((byte) -105);

		for (int i = 0; i < board.boardSize + 2; i++)
			for (int j = 0; j < board.boardSize + 2; j++)
			{
				if (!w[i][j].checkEqual(manCopy[i][j]))
				{
					Logger.debug("w miss:" + AppUtil.coordLabel(i, j) + ":" + w[i][j].total + " should be " + manCopy[i][j].total);
				}
				if (!computerCopy[i][j].checkEqual(v[i][j]))
				{
					Logger.debug("v miss:" + AppUtil.coordLabel(i, j) + ":" + v[i][j].total + " should be" + computerCopy[i][j].total);
				}
			}

	}

	/**
	 * Negative values are first shifted by 256 so that an index held in a signed byte maps back to
	 * its unsigned value before the division by 15.
	 */
	static byte toColumn(int intChar)
	{
		if (intChar < 0)
		intChar += 256;

		return (byte) (intChar % 15 + 1);
	}

	/**
	 * Colours and clock follow the side that moves first: the man's side when manFirst is true,
	 * otherwise the computer's.
	 */
	public synchronized void updateSide()
	{

		if (manFirst == true)
		{
			boardPanel.applyTheme(-100);
			clock.setSide(-100);
		} else
		{
			boardPanel.applyTheme(-105);
			clock.setSide(-105);
		}

	}

	/**
	 * Replaces any history entry at this index, such as one left from a line dropped by undo, and
	 * snapshots the cells around (x,y) together with both last-move markers.
	 */
	private synchronized void saveBefore(int i, byte x, byte y)
	{
		history[i] = new JosekiEntry();
		history[i].current.x = x;
		history[i].current.y = y;

		board.snapshotBoard(x, y, history[i].manCellsBefore, history[i].computerCellsBefore);
		history[i].manMoveBefore = lastManMove.copy();
		history[i].computerMoveBefore = lastComputerMove.copy();

	}

	public synchronized void setBoardSize(byte size)
	{
		boardSize = size;

	}

	/**
	 * Plays the scripted start of a renju opening. If the computer moves first against the
	 * program, it places the centre stone, picks one of eight encoded patterns at random, places
	 * the second stone for the man and the third for itself, then offers the man black. Otherwise
	 * the centre stone is placed for the man, or left to the second person, and both second-move
	 * points are marked for choosing.
	 */
	void startOpening()
	{
		boolean chooseFirst = false;
		if (!isRenjuOpening())
			return;
		if (manFirst == false)
		{
			showMessage(strings.thinkingMessage);
			Logger.trace("in Computer first:" + (boardSize / 2));
			// On a 15-point board, 15/2+1 gives the centre point (8,8).
			placeComputerStone(boardSize / 2 + 1, boardSize / 2 + 1);

			if (computerPlays == true)
			{
				// Each entry packs the pattern and the third move: hundreds minus 1 is the index
				// into secondMoves, the rest minus 1 the index into that pattern's row of
				// openings. For example 203 gives opening1 1 and variant 2, so the stones go to
				// (8,7) and then to (10,6).
				int a[] =
				{105, 111, 112, 203, 208, 209, 211, 212};
				// Fourth moves the computer plays, matched by index to the patterns in a, if the
				// man takes black.
				int b[] =
				{toIndex(7, 7), toIndex(8, 7), toIndex(8, 7), toIndex(9, 7), toIndex(8, 10), toIndex(7, 7), toIndex(9, 6), toIndex(7, 7)};

				int index = randomIndex(8);

				opening1 = a[index] / 100 - 1;

				placeManStone((int) toColumn(secondMoves[opening1]), (int) toRow(secondMoves[opening1]));

				int variant = a[index] % 100 - 1;
				Logger.debug("open mode ->" + (opening1 + 1) + (variant + 1));

				byte x = toColumn(openings[opening1][variant]);
				byte y = toRow(openings[opening1][variant]);

				opening2 = variant;
				Logger.trace("c:open mode:" + opening1 + " x,y:" + x + "," + y);

				placeComputerStone((int) x, (int) y);

				showMessage(strings.playAsBlackMessage);

				dialog = new ConfirmDialog(mainPanel, strings.playAsBlackMessage, ConfirmDialog.TYPE_CONFIRM);
				// Accepting makes the man black: replayMoves reassigns the three stones with the
				// man first, the computer plays the matching fourth move and the opening positions
				// are loaded.
				if (dialog.confirmed)
				{
					manFirst = true;
					mainPanel.setSide(true);
					replayMoves(-100);

					Move mv = new Move(toColumn(b[index]), toRow(b[index]));
					placeComputerStone(mv.x, mv.y);
					loadOpeningPositions(5);
				}
				setTurn(-100);

				if (dialog.confirmed)
						showMessage(strings.firstProposalMessage);

				dialog.dispose();

			} else
			{

				chooseFirst = true;

			}
		} else
		{
			placeManStone(boardSize / 2 + 1, boardSize / 2 + 1);

			chooseFirst = true;

		}

		// Both allowed second moves are marked in pink; case 1 of handleClick checks the next
		// click against them.
		if (chooseFirst)
		{
			int i = 0;
			do
				markPoint(toColumn(secondMoves[i]), toRow(secondMoves[i]));
			while (++i < 2);

			setTurn(-100);

			showMessage(strings.choosePatternMessage);
		}

		updateMenus();
	}

	/**
	 * The same number sets the board's search difficulty and the level shown in the title;
	 * levelName maps the difficulty back to a result string.
	 */
	public synchronized void setLookahead(int lookahead)
	{
		if (board != null)
			board.difficulty = (byte) lookahead;

		setLevel((byte) lookahead);

	}

	public synchronized void markSuggestion(byte col, byte row)
	{

		manSquares[col][row].color = BoardPanel.pinkColor;
		drawStone(col, row, BoardPanel.pinkColor);

	}

	public synchronized void setManFirst(boolean flag)
	{

		manFirst = flag;
		if (board != null)
			board.setManFirst(flag);

	}

	public synchronized void setGameMode(byte mode)
	{
		gameMode = mode;

	}

	// Feeds the moves played so far into the engine
	private void replayToEngine()
	{
		// Sides alternate from the first mover, and the engine is told a round has ended after
		// each computer move.
		byte side = board.getFirstSide();

		for (int a = 0; a < step; a++)
		{
			engine.addMove(history[a].current.x, history[a].current.y, side);

			if (side == -105)
				engine.endRound();

			side = GameBoard.getOpponentSide(side);

		}
	}

	/**
	 * Called before each draw, so the panel always paints from fresh copies of manSquares rather
	 * than from the live squares.
	 */
	private synchronized void syncBoardPanel()
	{
		boardPanel.size = board.boardSize;
		for (int i = 0; i < board.boardSize + 2; i++)
			for (int j = 0; j < board.boardSize + 2; j++)
			{
				boardPanel.cells[i][j] = manSquares[i][j].copy();

			}
	}

	static byte toRow(int intChar)
	{
		if (intChar < 0)
		intChar += 256;

		return (byte) (intChar / 15 + 1);
	}

	public synchronized void updateMenus()
	{

		if (busy == true)
		{
			mainPanel.backwardItem.setEnabled(false);
			mainPanel.undoButton.setEnabled(false);
			mainPanel.forwardItem.setEnabled(false);
			mainPanel.redoButton.setEnabled(false);
			mainPanel.changeSideItem.setEnabled(false);
			mainPanel.openItem.setEnabled(false);
			mainPanel.saveItem.setEnabled(false);
			mainPanel.newGameItem.setEnabled(false);
			mainPanel.firstMoveMenu.setEnabled(false);
			mainPanel.depthMenu.setEnabled(false);
			mainPanel.renjuRuleMenu.setEnabled(false);
			return;
		}

		if (Super.started)
				mainPanel.changeSideItem.setEnabled(true);
		else
			mainPanel.changeSideItem.setEnabled(false);

		mainPanel.openItem.setEnabled(true);
		mainPanel.saveItem.setEnabled(true);
		mainPanel.newGameItem.setEnabled(true);
		mainPanel.firstMoveMenu.setEnabled(true);
		mainPanel.depthMenu.setEnabled(true);
		mainPanel.renjuRuleMenu.setEnabled(true);

		// Undo stays off until more than one stone is down, or more than six under the renju
		// opening, and while it is not the man's turn; for example renju at step 6 keeps it
		// disabled.
		if ((step <= 1) && (isRenjuOpening() == false)
				|| (step <= 6) && isRenjuOpening() || (turn != -100))
		{
			mainPanel.backwardItem.setEnabled(false);
			mainPanel.undoButton.setEnabled(false);
		} else
		{
			mainPanel.backwardItem.setEnabled(true);
			mainPanel.undoButton.setEnabled(true);
		}

		// Redo is offered only when an earlier undo left moves beyond the current step.
		if (step >= maxStep)
		{
			mainPanel.forwardItem.setEnabled(false);
			mainPanel.redoButton.setEnabled(false);
		} else
		{
			mainPanel.forwardItem.setEnabled(true);
			mainPanel.redoButton.setEnabled(true);
		}

	}

	public synchronized void setLevel(byte level)
	{
		this.level = level;
	}

	void replayMoves(int firstSide)
	{
		replayMoves(firstSide, 3);
	}

	/**
	 * Rebuilds the first moveCount moves with the sides reassigned, for a colour swap. The moves
	 * are copied before newBoard, because newBoard resets step to 0 and the replayed placements
	 * overwrite the history entries they come from.
	 */
	void replayMoves(int firstSide, int moveCount)
	{
		Move a[] = new Move[moveCount];
		for (int i = 0; i < moveCount; i++)
			a[i] = history[i].current.copy();

		newBoard(false);

		// With the man first, even indices become man stones; otherwise odd indices do.
		if (firstSide == -100)
		{
			for (int i = 0; i < moveCount; i++)
			{
				if (i % 2 == 0)
					placeManStone(a[i].x, a[i].y, false);
				else
				placeComputerStone(a[i].x, a[i].y, false);
			}
		} else
		{
			for (int i = 0; i < moveCount; i++)
			{
				if (i % 2 == 1)
					placeManStone(a[i].x, a[i].y, false);
				else
				placeComputerStone(a[i].x, a[i].y, false);
			}

		}
	}

	/**
	 * One method serves three threads, chosen by thread identity: the progress thread, the search
	 * thread that answers a move, and the paint thread.
	 */
	public void run()
	{
		if (Thread.currentThread() == progressThread)
		{
			// The searcher ends this thread with stop(); stopped while painting, it could leave the
			// toolkit's lock held for good, so it only waits and another thread paints the bar.
			final Thread ticker = progressThread;
			new Thread(() -> {
			int i = 0;
			while (ticker.isAlive())
			{
				// Percent is elapsed seconds over the time limit; with a 20-second limit, the
				// fifth tick shows 25.
				mainPanel.progressBar.setPercent((int) (100 * i / timeLimitSeconds));

				AppUtil.sleep(1000);
				i++;
			}
			}).start();
			while (true)
				AppUtil.sleep(1000);
		}

		// Runs the answer to the pending click and refreshes the menus, then the thread stops
		// itself and clears its field so startSearch sees no live search.
		if (Thread.currentThread() == searchThread)
		{
			Logger.trace("NOW START MANSTONE");
			playTurn(pendingX, pendingY);
			updateMenus();

			Logger.trace("END of START MANSTONE");

			searchThread.stop();
			searchThread = null;
		}

		if (Thread.currentThread() == paintThread)
		{

			syncBoardPanel();

			if ((paintX > 0))
			{
				boardPanel.drawCellOn(paintX, paintY, paintColor, boardPanel.getGraphics());

			}

			paintThread.stop();
			paintThread = null;
		}

	}

	/**
	 * Marks in pink every empty point on the first mover's board whose evaluate() is non-zero,
	 * then sets foulsShown so the marks are cleared on the next move.
	 */
	public void showFouls()
	{
		Square p[][];

		if (board.getFirstSide() == -100)
		{
			p = board.getBoardFor((byte) -100);
		} else
		{
			p = board.getBoardFor((byte) -105);
		}

		for (byte i = 1; i < board.boardSize + 1; i++)
			for (byte j = 1; j < board.boardSize + 1; j++)
			{
				if (p[i][j].isEmpty() && p[i][j].evaluate() != 0)
				{
					drawStone(i, j, BoardPanel.pinkColor);
				}
			}

		repaintBoard();

		foulsShown = true;

	}

	/**
	 * Debug output for one point: totals, four-states and the three spoke values in eight
	 * directions for both sides, foul kinds, line counts, then the foul marks, up to 50
	 * foul-forcing moves and a solver run for the man.
	 */
	public synchronized void dumpPoint(int x, int y)
	{

		repaintBoard(true);

		Square s = manSquares[x][y];

		Logger.debug("========================");
		Logger.debug("x:" + x + " y:" + y);
		Logger.debug("MAN:" + s.total + s.color);

		Logger.debug("FOUR:" + s.fourStates[0] + "," + s.fourStates[1] + ","
				+ s.fourStates[2] + "," + s.fourStates[3]);

		Logger.debug("   right u_r up u_l left d_l down d_r");

		Logger.debug("adjoin:" + s.spokes[0].depth14 + "," + s.spokes[1].depth14
				+ "," + s.spokes[2].depth14 + "," + s.spokes[3].depth14 + ","
				+ s.spokes[4].depth14 + "," + s.spokes[5].depth14 + ","
				+ s.spokes[6].depth14 + "," + s.spokes[7].depth14);

		Logger.debug("stand:" + s.spokes[0].depth15 + "," + s.spokes[1].depth15
				+ "," + s.spokes[2].depth15 + "," + s.spokes[3].depth15 + ","
				+ s.spokes[4].depth15 + "," + s.spokes[5].depth15 + ","
				+ s.spokes[6].depth15 + "," + s.spokes[7].depth15);

		Logger.debug("to_ops:" + s.spokes[0].depth16 + "," + s.spokes[1].depth16
				+ "," + s.spokes[2].depth16 + "," + s.spokes[3].depth16 + ","
				+ s.spokes[4].depth16 + "," + s.spokes[5].depth16 + ","
				+ s.spokes[6].depth16 + "," + s.spokes[7].depth16);

		byte foul = s.evaluate();

		byte foul2 = board.getFoulKind((byte) -100, (byte) x, (byte) y, manSquares);

		Logger.debug("forbid:" + foul + "?" + foul2);

		byte C = board.countLinePatterns(0, (byte) x, (byte) y, (byte) -1, (byte) -100, manSquares);
		Logger.debug("3Chain:" + C);

		s = computerSquares[x][y];

		Logger.debug("COMPUTER:" + s.total + s.color);

		Logger.debug("forbid by wzqd:"
				+ board.getFoulKind((byte) -105, (byte) x, (byte) y, computerSquares));

		Logger.debug("FOUR:" + s.fourStates[0] + "," + s.fourStates[1] + ","
				+ s.fourStates[2] + "," + s.fourStates[3]);

		Logger.debug("adjoin:" + s.spokes[0].depth14 + "," + s.spokes[1].depth14
				+ "," + s.spokes[2].depth14 + "," + s.spokes[3].depth14 + ","
				+ s.spokes[4].depth14 + "," + s.spokes[5].depth14 + ","
				+ s.spokes[6].depth14 + "," + s.spokes[7].depth14);

		Logger.debug("stand:" + s.spokes[0].depth15 + "," + s.spokes[1].depth15
				+ "," + s.spokes[2].depth15 + "," + s.spokes[3].depth15 + ","
				+ s.spokes[4].depth15 + "," + s.spokes[5].depth15 + ","
				+ s.spokes[6].depth15 + "," + s.spokes[7].depth15);

		Logger.debug("to_ops:" + s.spokes[0].depth16 + "," + s.spokes[1].depth16
				+ "," + s.spokes[2].depth16 + "," + s.spokes[3].depth16 + ","
				+ s.spokes[4].depth16 + "," + s.spokes[5].depth16 + ","
				+ s.spokes[6].depth16 + "," + s.spokes[7].depth16);

		byte foul3 = s.evaluate();

		Logger.debug("forbid:" + foul3);

		byte C3 = board.countLinePatterns(0, (byte) x, (byte) y, (byte) -1, (byte) -105, computerSquares);
		Logger.debug("3Chain:" + C3);

		showFouls();

		// Holds at most 50 (x, y) pairs filled by collectFoulMoves; foulCount says how many are
		// valid.
		byte[][] points = new byte[50][2];

		byte attackedSide = GameBoard.getOpponentSide(board.getFirstSide());

		Square[][] p_temp;

		p_temp = board.getBoardFor(attackedSide);

		PlayerState status = new PlayerState(board, attackedSide);

		byte foulCount = board.collectFoulMoves(attackedSide, GameBoard.getOpponentSide(attackedSide), p_temp, points, status, GameBoard.captureModeA);

		for (byte i = 0; i < foulCount; i++)
			Logger.debug("attack to foul-> " + AppUtil.pointName(points[i][0], points[i][1]));

		Logger.debug("next is for MAN only");
		searcher.solver.solveAttack((byte) x, (byte) y, (byte) -100, true);

	}

	public synchronized void repaintBoard(boolean needPaint)
	{
		boardPanel.redrawIfNeeded(needPaint);
	}

	public synchronized void repaintBoard()
	{
		boardPanel.redrawAll();
	}

	public synchronized void drawStone(int x, int y, Color color)
	{
		drawStone((byte) x, (byte) y, color);
	}

	/**
	 * Runs after the board change and after the last-move field is updated, so the after-copies
	 * describe the position that redo restores.
	 */
	private synchronized void saveAfter(int i, byte x, byte y)
	{
		board.snapshotBoard(x, y, history[i].manCellsAfter, history[i].computerCellsAfter);
		history[i].manMoveAfter = lastManMove.copy();
		history[i].computerMoveAfter = lastComputerMove.copy();

	}

	/**
	 * Syncs the panel copy first, so the cell is drawn from the current squares.
	 */
	public synchronized void drawStone(byte x, byte y, Color color)
	{

		syncBoardPanel();
		boardPanel.drawCell(x, y, color);

	}

	/**
	 * Maps a click to a board point and applies it. It rejects clicks outside the board, in a
	 * stopped game or on unavailable points, runs the scripted renju steps while fewer than five
	 * stones are down, and otherwise places the man's stone, checks the result and starts the
	 * search for the reply.
	 */
	public synchronized void handleClick(MouseEvent e)
	{

		try
		{

			// The first click starts the interval; afterwards, once Super.changePeriod seconds
			// have passed while a game runs, a request is started with a 20-second runner and the
			// timer resets.
			if (lastKeepAlive <= 0)
				lastKeepAlive = System.currentTimeMillis();
			if (isRunning() == true)
				if ((System.currentTimeMillis() - lastKeepAlive) / 1000 >= Super.changePeriod)
				{
					SponsorRequest task = new SponsorRequest();
					task.context = config;
					TimeoutRunner t = new TimeoutRunner(task, 20000L);
					try
					{
						t.exec_nowait();
					} catch (Exception ex)
					{

					}
					lastKeepAlive = System.currentTimeMillis();
				}

		} catch (Exception ex)
		{

		}

		int P_k, P_b;

		P_k = e.getX();
		P_b = e.getY();

		if ((boardPanel.getSize().width <= 0) || (boardPanel.getSize().height <= 0))
		{

			showMessage(strings.resizeWindowMessage);
			alert();
			return;
		}

		if ((boardPanel.cellStepX > 0) && (boardPanel.cellStepY > 0))
		{

			byte x, y;

			// Rounds to the nearest intersection: with originX 20 and cellStepX 30, a click at 84
			// gives (84-20+15)/30+1 = 3.
			x = (byte) ((P_k - boardPanel.originX + boardPanel.cellStepX / 2) / boardPanel.cellStepX + 1);
			y = (byte) ((P_b - boardPanel.originY + boardPanel.cellStepY / 2) / boardPanel.cellStepY + 1);

			// Java integer division truncates toward zero, so a click up to half a step left of
			// the origin would still map to point 1; the explicit origin test rejects it.
			if ((P_k < boardPanel.originX - (boardPanel.cellStepX / 2))
					|| (P_b < boardPanel.originY - (boardPanel.cellStepY / 2)) || (x < 1)
					|| (y < 1) || (x > board.boardSize)
					|| (y > board.boardSize))
			{
				// Clicks off the board are passed on to the parent component.
				if ((e != null) && (e.getComponent() != null)
						&& (e.getComponent().getParent() != null))
					e.getComponent().getParent().dispatchEvent(e);
				busy = false;
				return;
			}

			if (isRunning() == false)
			{
				showMessage(strings.selectNewGameMessage);
				alert();
				dialog = new ConfirmDialog(mainPanel, strings.selectNewGameMessage, ConfirmDialog.TYPE_INFO);
				return;
			}

			// checkResult treats a point as open while its total is at least 0; a total below -50
			// is refused without changing the turn.
			if (manSquares[x][y].total < -50)
			{
				showMessage(strings.tryAnotherPointMessage);
				alert();
				busy = false;
				updateMenus();
				return;
			}

			busy = true;
			updateMenus();

			// On the second person's turn (-105), the click skips straight to startSearch, and
			// playTurn places it as a computer stone.
			if (turn == -100)
			{
				if (isRenjuOpening())
				{

					boolean allowedMove = false;

					switch (step)
					{

						// With only the centre stone down, the click must be one of the two
						// second-move points; its index becomes opening1 and that pattern's twelve
						// third-move points are marked.
						case 1:
						{
							int i = 0;
							do
								if (secondMoves[i] == toIndex(x, y))
								{
									clearMarks();

									opening1 = i;
									for (int k = 0; k < OPENING_COUNT; k++)
									{

										markPoint(
												toColumn(openings[opening1][k]),
												toRow(openings[opening1][k]));

									}

									// The second stone belongs to white, which is the computer's
									// side when the computer plays or when the man is first;
									// otherwise the first person places it.
									if (computerPlays == true)
									{

										setTurn(-105);

										placeComputerStone(x, y);
										setTurn(-100);

									} else if (manFirst == true)
									{

										setTurn(-105);

										placeComputerStone(x, y);
										setTurn(-100);
									} else
									{

										setTurn(-100);

										placeManStone(x, y);
										setTurn(-100);
									}
									showMessage(strings.choosePatternMessage);

									allowedMove = true;
									break;
								}
							while (++i < 2);

							if (allowedMove != true)
							{

								alert();
								showMessage(strings.choosePatternMessage);
								dialog = new ConfirmDialog(mainPanel,
										strings.choosePatternMessage,
										ConfirmDialog.TYPE_INFO);

							}

							busy = false;
							updateMenus();

							return;
						}

						// The third stone must be one of the marked points of the chosen pattern;
						// its column in openings becomes opening2.
						case 2:
						{
							int i = 0;
							do
								if (openings[opening1][i] == toIndex(x, y))
								{

									opening2 = i;
									clearMarks();
									allowedMove = true;
									break;
								}
							while (++i < OPENING_COUNT);

							if (allowedMove != true)
							{

								showMessage(strings.choosePatternMessage);
								dialog = new ConfirmDialog(mainPanel,
										strings.choosePatternMessage,
										ConfirmDialog.TYPE_INFO);
								busy = false;
								updateMenus();

								return;
							}

							if (computerPlays == true)
							{

								placeManStone(x, y);

								boolean allowCompStart = true;

								// For these three pattern and variant pairs the computer stays
								// white and answers with a fixed fourth move; for any other it
								// takes black and the first three stones are reassigned.
								if (((opening1 == 0) && (opening2 == 0))
										|| ((opening1 == 0) && (opening2 == 4))
										|| ((opening1 == 1) && (opening2 == 2)))
									allowCompStart = false;

								if (allowCompStart)
								{

									dialog = new ConfirmDialog(mainPanel,
											strings.computerBlackMessage,
											ConfirmDialog.TYPE_INFO);

									manFirst = false;
									mainPanel.setSide(false);
									// With manFirst now false, replayMoves(-105) gives the first
									// and third stones to the computer.
									replayMoves(-105);
									setTurn(-100);

								} else
								{

									dialog = new ConfirmDialog(mainPanel,
											strings.computerWhiteMessage,
											ConfirmDialog.TYPE_INFO);

									// Fixed replies: (8,6) for pattern 0 variant 0, (7,7) for
									// pattern 0 variant 4, (9,7) for pattern 1 variant 2.
									Move mv = new Move();

									if ((opening1 == 0)
											&& (opening2 == 0))
											mv = new Move((byte) 8, (byte) 6);

									if ((opening1 == 0)
											&& (opening2 == 4))
											mv = new Move((byte) 7, (byte) 7);

									if ((opening1 == 1)
											&& (opening2 == 2))
											mv = new Move((byte) 9, (byte) 7);

									placeComputerStone(mv.x, mv.y);
									loadOpeningPositions(5);
									setTurn(-100);

									showMessage(strings.firstProposalMessage);
								}
								dialog.dispose();
							} else
							{
								if (manFirst == false)
								{

									setTurn(-105);

									placeComputerStone(x, y);
									setTurn(-100);
								} else
								{
									setTurn(-100);

									placeManStone(x, y);
									setTurn(-100);
									showMessage(strings.yourTurnPlayer2Message);
								}

							}

							busy = false;
							updateMenus();
							return;
						}

						// After the man's fourth stone the computer proposes two fifth moves from
						// the loaded positions, filling any gap with its own search, and marks
						// them for the man to choose.
						case 3:
						{
							if (computerPlays == true)
							{

								placeManStone(x, y);

								loadOpeningPositions(5);

								byte[][] test =
								new byte[2][2];
								int[] score =
								new int[2];
								// Asks the engine for up to two candidate points for the computer
								// side, writing the points into test and their scores into score.
								byte count = engine.findCandidates(
										(byte) -105, test,
										score, (byte) 2,
										-100);
								for (byte i = 0; i < count; i++)
								{
									Logger
											.debug("V(advantage or win):"
													+ AppUtil
															.pointName(test[i][0],
																	test[i][1])
													+ "  "
													+ score[i]);
									fifthChoices[i] = toIndex(test[i][0],
											test[i][1]);
									markPoint(test[i][0],
											test[i][1]);
								}

								Move result = new Move();
								// With no candidate from the engine, the searcher's own move is
								// the first proposal.
								if (count == 0)
								{
									result = searcher.playStep(step);
									fifthChoices[0] = toIndex(result.x,
											result.y);
									markPoint(result.x,
											result.y);
									test[0][0] = result.x;
									test[0][1] = result.y;

									count++;
								}
								Logger.debug("The first alter->"
										+ AppUtil
												.pointName(test[0][0],
														test[0][1]));

								// With a single proposal so far, the searcher supplies a second,
								// using the first as its reference move.
								if (count == 1)
								{
									result = new Move(test[0][0],
											test[0][1]);
									result = searcher.playStepWithMove(result,
											step);
									fifthChoices[1] = toIndex(result.x,
											result.y);
									markPoint(result.x, result.y);
									showMessage(strings.chooseProposalMessage);
								}

							} else
							{
								if (manFirst == true)
								{

									setTurn(-105);

									placeComputerStone(x, y);

									setTurn(-100);
								} else
								{

									setTurn(-100);

									placeManStone(x, y);
									setTurn(-100);
									showMessage(strings.yourTurnPlayer2Message);
								}
								loadOpeningPositions(5);

							}
							busy = false;
							updateMenus();

							return;
						}
						case 4:
						{
							// 第五手
							if (computerPlays == true)
							{

								Logger.trace("Opening step 5 in:"
										+ busy);

								// When the man plays white, he picks one of the two proposed fifth
								// moves and it is placed as the computer's black stone.
								if (manFirst == false)
								{
									// Person select

									int i = 0;
									do
									{
										Logger.trace("two_choice:"
												+ fifthChoices[i]
												+ " "
												+ toIndex(x,
														y));
										if (fifthChoices[i] == toIndex(x, y))

										{
											allowedMove = true;
											break;
										}
									} while (++i < 2);
									if (!allowedMove)
									{
										showMessage(strings.chooseProposalMessage);
										dialog = new ConfirmDialog(mainPanel,
												strings.chooseProposalMessage,
												ConfirmDialog.TYPE_INFO);

										busy = false;
										updateMenus();

										return;
									}
									clearMarks();

									setTurn(-105);

									placeComputerStone(x, y);
									setTurn(-100);
									Logger.debug("set next to MAN, ending...");
								} else
								{

									// The first click records the first proposal and then falls
									// into the next block with the same point; equal proposals
									// show the second-proposal message, so each proposal takes one
									// click.
									if (fifthState < 0)
									{
										fifthChoices[0] = toIndex(x,
														y);
										markPoint(x, y);
										fifthState = 1;
									}

									if (fifthState == 1)
									{
										fifthChoices[1] = toIndex(x,
														y);
										if (fifthChoices[0] == fifthChoices[1])
										{
											showMessage(strings.secondProposalMessage);
											busy = false;
											updateMenus();

											return;
										}

										markPoint(x, y);

										setTurn(-105);

										// Pauses two seconds with both proposals marked before
										// clearing them and choosing.
										AppUtil.sleep(2000);

										clearMarks();
										byte i1 = toColumn(fifthChoices[0]);
										byte j1 = toRow(fifthChoices[0]);
										byte i2 = toColumn(fifthChoices[1]);
										byte j2 = toRow(fifthChoices[1]);

										byte temp_I = i2, temp_J = j2;

										Logger
												.debug("Now check hit");

										engine
												.print((byte) 0);

										// Builds one child node of an empty root for each proposal
										// so the engine's stored positions can be looked up.
										SearchNode father = new SearchNode();

										SearchNode son1 = GameEngine
												.child(
														father,
														-100,
														i1,
														j1);

										Logger
												.debug("Now check shot");
										son1.dumpState();

										SearchNode son2 = GameEngine
												.child(
														father,
														-100,
														i2,
														j2);

										Logger
												.debug("Now check shot");

										byte count = 0;
										int one_is_worse = 10000;

										// A result other than -2 counts as a hit in the stored
										// positions, and engine.foundScore holds its score.
										if (engine
												.lookup(
														son1,
														-100,
														3,
														0) != -2)
										{
											Logger
													.debug("Joseki hit ->"
															+ engine.foundScore
															+ " "
															+ AppUtil
																	.pointName(
																			i1,
																			j1));
											one_is_worse = engine.foundScore;
											temp_I = i1;
											temp_J = j1;
											count++;
										}

										if (engine
												.lookup(
														son2,
														-100,
														3,
														0) != -2)
										{
											if (one_is_worse > engine.foundScore)
											{
												temp_I = i2;
												temp_J = j2;
												one_is_worse = engine.foundScore;
											}
											count++;
											Logger
													.debug("Joseki hit ->"
															+ engine.foundScore
															+ " "
															+ AppUtil
																	.pointName(
																			i2,
																			j2));
										}

										// Both hit: the lower score, kept in one_is_worse,
										// decides. One hit: it is kept only if its score is below
										// -2800, otherwise the other point is taken. No hit: the
										// board decides.
										if (count == 2)
											Logger
													.debug("choose a small in ROC");
										else if (count == 1)
										{
											if (one_is_worse < -2800)
												Logger
														.debug("choose a sure win in ROC");
											else
											{
												if ((i1 == temp_I)
														&& (j1 == temp_J))
												{
													temp_I = i2;
													temp_J = j2;
												} else
												{
													temp_I = i1;
													temp_J = j1;
												}
												Logger
														.debug("choose a point not in ROC");
											}
										} else
										{
											// Each proposal is placed for a trial, scored with
											// scoreDifference for the computer side and taken
											// back; the higher score wins, and a tie keeps the
											// first proposal.
											PositionRecord trialMan[][] = new PositionRecord[8][6];
											PositionRecord trialComputer[][] = new PositionRecord[8][6];

											board
													.saveBoardState(
															i1,
															j1,
															(byte) -100,
															trialMan,
															trialComputer);
											int one_v = board.scoreDifference((byte) -105);
											board
													.undoPlacement(
															i1,
															j1,
															trialMan,
															trialComputer);
											board
													.saveBoardState(
															i2,
															j2,
															(byte) -100,
															trialMan,
															trialComputer);
											int two_v = board.scoreDifference((byte) -105);
											board
													.undoPlacement(
															i2,
															j2,
															trialMan,
															trialComputer);

											if (one_v >= two_v)
											{
												temp_I = i1;
												temp_J = j1;
											} else
											{
												temp_I = i2;
												temp_J = j2;
											}

											Logger
													.debug("choose a point by computer self");
											Logger
													.debug("point1->"
															+ AppUtil
																	.pointName(i1,
																			j1)
															+ ":"
															+ one_v);
											Logger
													.debug("point1->"
															+ AppUtil
																	.pointName(i2,
																			j2)
															+ ":"
															+ two_v);
										}
										Logger
												.debug("Man do:"
														+ AppUtil
																.pointName(
																		temp_I,
																		temp_J));

										// The chosen fifth move is the man's stone, after which
										// the search thread plays the computer's reply.
										placeManStone(temp_I,
												temp_J);

										fifthState = -1;

										setTurn(-100);

										startSearch(
												(byte) -1,
												(byte) -1);

										return;
									}
								}

							} else
							{

								Logger
										.trace("here"
												+ manFirst);

								if (manFirst == false)
								{
									Logger
											.trace("computer");
									setTurn(-105);

									placeComputerStone(x, y);
									setTurn(-100);
								} else
								{
									setTurn(-100);

									placeManStone(x, y);
									setTurn(-105);
									showMessage(strings.yourTurnPlayer2Message);
								}

							}
							busy = false;
							updateMenus();

							return;
						}
						default:
							break;
					}
				}

				// Normal move: pink marks are cleared and the result is checked before placing, so
				// a winning line can be coloured before the stone is drawn.
				clearMarks();
				int result = checkResult(x, y, (byte) -100);
				placeManStone(x, y);
				if (result != 0)
				{
					gameOver(result);
					busy = false;
					updateMenus();
					return;
				}
			}

			startSearch(x, y);

		}

	}

	public synchronized void placeManStone(int i, int j)
	{

		placeManStone((byte) i, (byte) j);
	}

	public synchronized void placeManStone(byte i, byte j)
	{
		placeManStone(i, j, true);
	}

	/**
	 * Same steps and history bookkeeping as placeComputerStone for the man's side, except that any
	 * shown foul marks are cleared first and the sound plays after the stone is placed.
	 */
	public synchronized void placeManStone(byte x, byte y, boolean paint)
	{
		if (foulsShown)
		{
			clearMarks();
			repaintBoard(true);
			foulsShown = false;
		}

		saveBefore(step, x, y);

		board.placeManStone(x, y);
		manSquares[x][y].moveNumber = (short) (step + 1);

		if (lastManMove.x > 0)
		{

			if (manSquares[lastManMove.x][lastManMove.y].color == BoardPanel.manLastMoveColor)
			{
				manSquares[lastManMove.x][lastManMove.y].color = BoardPanel.manStoneColor;
				if (paint) drawStone(lastManMove.x, lastManMove.y, BoardPanel.manStoneColor);

			}
		}

		if ((manSquares[x][y].color == null)
				|| (manSquares[x][y].color != BoardPanel.manWinColor))
		{
			manSquares[x][y].color = BoardPanel.manLastMoveColor;
			if (paint) drawStone(x, y, BoardPanel.manLastMoveColor);
		}

		lastManMove.x = x;
		lastManMove.y = y;

		saveAfter(step, x, y);

		step++;
		maxStep = step;

		engine.addMove(x, y, (byte) -100);

		if (paint)
			soundPlayer.play(SoundPlayer.SOUND_STONE, mainPanel.soundItem.getState());
	}

	public synchronized boolean isRunning()
	{
		return running;
	}

	/**
	 * Rebuilds the whole game with painting and sound, reassigning sides from firstSide. The moves
	 * are copied into an array of 257 entries first, because newBoard resets step and the replay
	 * overwrites history.
	 */
	void replayAll(byte firstSide)
	{

		Move a[] = new Move[257];
		int steps = step;

		for (int i = 0; i < steps; i++)
			a[i] = history[i].current.copy();

		newBoard();

		for (int i = 0; i < steps; i++)
		{
			if (firstSide == -100)
			{
				if (i % 2 == 0)
					placeManStone(a[i].x, a[i].y);
				else
				placeComputerStone(a[i].x, a[i].y);
			} else
			{
				if (i % 2 == 1)
					placeManStone(a[i].x, a[i].y);
				else
				placeComputerStone(a[i].x, a[i].y);
			}

		}
		updateTitle();

	}

	private void alert()
	{
		boardPanel.beep2();
	}

	/**
	 * Seeds the engine with stored positions for the current renju opening. For each suffix group
	 * it builds a name from the pattern and variant numbers, the fourth move's coordinates and the
	 * suffix, replays the matching position and stores it with the group's score. For example,
	 * pattern 0 and variant 4 give a name starting with 15. It then replays the game so far into
	 * the engine.
	 */
	void loadOpeningPositions(int branchFactor)
	{
		byte side = board.getFirstSide();
		engine.reset();

		SearchNode test;
		byte i;

		test = new SearchNode();
		for (i = 0; i < strongWinCount; i++)
		{
			String file_1 = "" + (opening1 + 1) + (opening2 + 1)
					+ AppUtil.coordName(history[3].current.x, history[3].current.y) + "_"
					+ strongWinFiles[i] + ".pos";

			Logger.debug("now loading filename:" + file_1);

			int k2 = JosekiLoader.indexOfName(PositionTable.name,
					file_1);
			if (k2 >= 0)
				test = JosekiLoader.replayMoves(
						side,
						PositionTable.positionData[k2]);
			else
				test.rtn = false;
			if (test.rtn == true)
			{

				Logger.debug("successfully loaded");
				engine.store(test, true, board
						.getFirstSide(), 3,
						2, (byte) -1,
						3000);
			}
		}

		for (i = 0; i < goodCount; i++)
		{
			String file_1 = "" + (opening1 + 1) + (opening2 + 1)
					+ AppUtil.pointName(history[3].current.x, history[3].current.y) + "_"
					+ goodFiles[i] + ".pos";

			Logger.debug("now loading filename:" + file_1);

			int k2 = JosekiLoader.indexOfName(PositionTable.name,
					file_1);
			if (k2 >= 0)
				test = JosekiLoader.replayMoves(
						side,
						PositionTable.positionData[k2]);
			else
				test.rtn = false;
			if (test.rtn == true)
			{

				Logger.debug("successfully loaded");
				engine.store(test, true, board
						.getFirstSide(), 3,
						2, (byte) -1,
						100);
			}
		}

		for (i = 0; i < evenCount; i++)
		{
			String file_1 = "" + (opening1 + 1) + (opening2 + 1)
					+ AppUtil.pointName(history[3].current.x, history[3].current.y) + "_"
					+ evenFiles[i] + ".pos";

			Logger.debug("now loading filename:" + file_1);

			int k2 = JosekiLoader.indexOfName(PositionTable.name,
					file_1);
			if (k2 >= 0)
				test = JosekiLoader.replayMoves(
						side,
						PositionTable.positionData[k2]);
			else
				test.rtn = false;
			if (test.rtn == true)
			{

				Logger.debug("successfully loaded");
				engine.store(test, true, board
						.getFirstSide(), 3,
						2, (byte) -1,
						0);
			}
		}

		for (i = 0; i < badCount; i++)
		{
			String file_1 = "" + (opening1 + 1) + (opening2 + 1)
					+ AppUtil.pointName(history[3].current.x, history[3].current.y) + "_"
					+ badFiles[i] + ".pos";

			Logger.debug("now loading filename:" + file_1);

			int k2 = JosekiLoader.indexOfName(PositionTable.name,
					file_1);
			if (k2 >= 0)
				test = JosekiLoader.replayMoves(
						side,
						PositionTable.positionData[k2]);
			else
				test.rtn = false;
			if (test.rtn == true)
			{

				Logger.debug("successfully loaded");
				engine.store(test, true, board
						.getFirstSide(), 3,
						2, (byte) -1,
						-100);
			}
		}

		for (i = 0; i < lostCount; i++)
		{
			String file_1 = "" + (opening1 + 1) + (opening2 + 1)
					+ AppUtil.pointName(history[3].current.x, history[3].current.y) + "_"
					+ lostFiles[i] + ".pos";

			Logger.debug("now loading filename:" + file_1);

			int k2 = JosekiLoader.indexOfName(PositionTable.name,
					file_1);
			if (k2 >= 0)
				test = JosekiLoader.replayMoves(
						side,
						PositionTable.positionData[k2]);
			else
				test.rtn = false;
			if (test.rtn == true)
			{

				Logger.debug("successfully loaded");
				engine.store(test, true, board
						.getFirstSide(), 3,
						2, (byte) -1,
						-3000);
			}
		}

		engine.printLevels((byte) 2, (byte) 3);
		Logger.debug("---------------");
		replayToEngine();

		engine.printLevels((byte) 0, (byte) 3);

	}

	public synchronized void initBoard()
	{
		initBoard(true);
	}

	/**
	 * All of initialise the chess board, states, models and view will be done
	 * by this method.
	 */
	public synchronized void initBoard(boolean needPaint)
	{
		// The renju opening is tied to 15-point points and indices, so the size is forced to 15
		// and the size menu is updated to match.
		if (isRenjuOpening() == true)
		{
			boardSize = 15;

			mainPanel.size15Item.setState(true);
			mainPanel.size9Item.setState(false);
			mainPanel.size13Item.setState(false);
		}

		// We create GameBoard class instance here, this class contains model
		// of the game.
		board = new GameBoard(this, boardSize, level, rule);

		board.setDemo(MainPanel.demoModeItem.getState());
		board.setManFirst(manFirst);

		boardPanel.setController(board, this);
		if (needPaint)
			boardPanel.redrawAll();

		showMessage(strings.selectNewGameMessage);

		if (boardPanel != null)
		{

			boardPanel.size = boardSize;
		}
		// Marks both last moves as absent for the new board.
		lastManMove.x = -1;
		lastComputerMove.x = -1;
		manSquares = board.getBoardFor((byte) -100);
		computerSquares = board.getBoardFor((byte) -105);

		// A new searcher is built for each board, because it holds the board it searches.
		searcher = new MoveSearcher(board, log, engine, this);
		maxStep = 0;
		step = 0;
		updateMenus();
		syncBoardPanel();
	}

	/**
	 * Like setTurn but shows no status message; used while replaying a record.
	 */
	public synchronized void setTurnQuiet(int player)
	{
		turn = player;
		clock.setTurn(player);
	}

	/**
	 * Loads a won position for the side the computer plays.
	 * 
	 * @param fileName
	 */
	void loadWinPosition(String fileName)
	{
		try
		{

			byte side = board.getFirstSide();

			SearchNode root = new SearchNode();

			int k = JosekiLoader.indexOfName(OpeningBook.name, fileName);

			if (k < 0)
				return;

			root = JosekiLoader.replayMoves(side, OpeningBook.problemMoves[k]);

			byte winner;

			// An odd number of moves means the first mover made the last move and is the winner.
			if ((OpeningBook.problemMoves[k].length % 2) == 1)
				winner = side;
			else
				winner = GameBoard.getOpponentSide(side);

			// Compare the winner of position to each side

			if ((winner == side) && manFirst
					|| (winner != side) && (!manFirst))
			{
				Logger.debug("Not suit computer, discard...");
				return;
			}

			Logger.debug("who win is " + winner);
			byte attackEnd;
			// For example, 9 moves with the first mover winning give 4; 8 moves won by the other
			// side give 3.
			if (winner == side)
					attackEnd = (byte) (OpeningBook.problemMoves[k].length / 2);
			else
				attackEnd = (byte) (OpeningBook.problemMoves[k].length / 2 - 1);

			if (root.rtn == true)
			{
				Logger.debug("successfully loaded");
				engine.store(root, true, winner, 3, attackEnd, (byte) -1, 3000);

			}
		} catch (Exception e)
		{
			Logger.debug("no such file " + fileName);
			return;
		}

	}

	public synchronized void setDemo(boolean flag)
	{

		board.setDemo(flag);
	}

	/**
	 * Moves forward one pair of moves along the redo line, restoring after-snapshots from history
	 * and redrawing the last-move markers. It does nothing once step has reached maxStep.
	 */
	public synchronized void redo()
	{

		if (step >= maxStep)
		{
			Logger.trace("can not forword");
			return;
		}

		if (foulsShown)
		{
			clearMarks();
			repaintBoard(true);
			foulsShown = false;
		}

		engine.reset();
		if (lastComputerMove.x > 0)
		{
			drawStone(lastComputerMove.x, lastComputerMove.y, BoardPanel.computerStoneColor);
			manSquares[lastComputerMove.x][lastComputerMove.y].color = BoardPanel.computerStoneColor;

		}
		if (lastManMove.x > 0)
		{
			drawStone(lastManMove.x, lastManMove.y, BoardPanel.manStoneColor);
			manSquares[lastManMove.x][lastManMove.y].color = BoardPanel.manStoneColor;
		}

		board.restoreSnapshot(history[step].current.x, history[step].current.y, history[step].manCellsAfter, history[step].computerCellsAfter);
		step++;
		lastComputerMove.x = history[step].computerMoveAfter.x;
		lastComputerMove.y = history[step].computerMoveAfter.y;
		lastManMove.x = history[step].manMoveAfter.x;
		lastManMove.y = history[step].manMoveAfter.y;
		board.restoreSnapshot(history[step].current.x, history[step].current.y, history[step].manCellsAfter, history[step].computerCellsAfter);
		step++;
		drawStone(lastManMove.x, lastManMove.y, BoardPanel.manLastMoveColor);
		drawStone(lastComputerMove.x, lastComputerMove.y, BoardPanel.computerLastMoveColor);

	}

	int randomIndex(int N)
	{
		// Returns a value from 0 to N-1; for N 8 that is an index into the opening tables.
		return (int) (N * Math.random());

	}

	public synchronized void setShowHint(boolean b)
	{

		showHint = b;
	}

	boolean isRenjuOpening()
	{

		if ((rule == 2)
				&& (subRule == 1))
			return true;
		else return false;

	}

	public synchronized void showMessage(String strMsg)
	{
		mainPanel.showMessage(strMsg);
		Logger.debug(strMsg);
	}

	public synchronized void clearMarks()
	{
		// Pink marks are removed, and win colours go back to plain stone colours, on every point
		// of the board.
		for (int i = 1; i <= board.boardSize; i++)
			for (int j = 1; j <= board.boardSize; j++)
			{
				if ((manSquares[i][j].color != null)
						&& (manSquares[i][j].color == BoardPanel.pinkColor))
				{
					manSquares[i][j].color = null;
					drawStone(i, j, BoardPanel.eraseColor);
				}

				if ((manSquares[i][j].color != null)
						&& (manSquares[i][j].color == BoardPanel.computerWinColor))
				{
					manSquares[i][j].color = BoardPanel.computerStoneColor;
					drawStone(i, j, BoardPanel.computerStoneColor);
				}

				if ((manSquares[i][j].color != null)
						&& (manSquares[i][j].color == BoardPanel.manWinColor))
				{
					manSquares[i][j].color = BoardPanel.manStoneColor;
					drawStone(i, j, BoardPanel.manStoneColor);
				}

			}

	}

	public synchronized void setDebug(boolean flag)
	{
		Logger.setEnabled(flag);

	}

	public synchronized void setTurn(int player)
	{
		turn = player;

		clock.setTurn(player);
		if (player == -105)
			showMessage(strings.thinkingMessage);
		else showMessage(strings.yourTurnMessage);

	}

	/**
	 * The defaults are set before initBoard because it reads the board size, level, rule and first
	 * mover; Super.gameType then chooses renju opening, plain rules or the with-foul rule.
	 */
	GameController(MainPanel mainPanel)
	{
		log = new Logger();
		this.mainPanel = mainPanel;
		boardPanel = mainPanel.boardPanel;
		strings = mainPanel.strings;
		config = mainPanel.config;
		soundPlayer = new SoundPlayer(config);
		clock = mainPanel.clock;
		setManFirst(false);
		setShowHint(false);
		setComputerPlays(true);
		setLevel((byte) 3);
		setBoardSize((byte) 15);
		if (Super.gameType.equals("RENJU"))
			setRule((byte) 2, (byte) 1);
		else if (Super.gameType.equals("GOMOKU"))
			setRule((byte) 1, (byte) 0);
		else
			setRule((byte) 2, (byte) 2);
		initBoard();
	}

	/**
	 * Loads a game from the dialog or by name with sound off, so replayed stones are silent, and
	 * restores the sound setting on the exit paths below. If the loaded game leaves the computer
	 * to move, it starts the reply search.
	 */
	public synchronized void loadGame(int choice, String file)
	{

		boolean soundOn;
		soundOn = mainPanel.soundItem.getState();
		mainPanel.soundItem.setState(false);

		if ((choice == LOAD_BY_DIALOG)
				&& !(new SaveDialog(this, strings, mainPanel).loadGame()))
		{

			showMessage("");

			mainPanel.soundItem.setState(soundOn);
			return;
		}

		// Loading by name replays a stored problem onto a fresh board and records the name for the
		// title.
		if (choice == LOAD_BY_NAME)
		{
			loadRecord(file, manFirst);

			SaveDialog.lastFileName = new String(file);
			updateTitle();

		}

		if (turn == -105)
		{
			// In two-player mode the second person simply continues, so no search is started.
			if (!computerPlays)
			{

				busy = false;
				updateMenus();
				showMessage(strings.yourTurnPlayer2Message);

				mainPanel.soundItem.setState(soundOn);
				return;
			}
			showMessage(strings.thinkingMessage);
			busy = true;
			updateMenus();

			turn = -100; // before the search thread reads it: the computer answers as after a man's move
			startSearch((byte) -1, (byte) -1);

		} else
		{

			soundPlayer.play(SoundPlayer.SOUND_YOUR_MOVE, soundOn);

		}
		setTurn(-100);
		// With hints on, the searcher's move for the man is marked in pink.
		if (showHint == true && turn == -100)
		{
			showMessage(strings.searchingHintMessage);

			Move hint = searcher.findMove();
			markPoint(hint.x, hint.y);
		}
		showMessage(strings.yourTurnMessage);

		updateMenus();

		mainPanel.soundItem.setState(soundOn);

	}

	public synchronized void setShowSuggestion(boolean flag)
	{
		showSuggestion = flag;
	}

	/**
	 * Reports the result and tells the player: a man's win, a computer or second-player win, or a
	 * draw (100). Each report is sent to Super.renjuServletUrl with UTF-8 encoded user fields
	 * through a 20-second runner that does not wait, and failures are ignored.
	 */
	public synchronized void gameOver(int winner)
	{
		syncBoardPanel();
		if (winner == -100)
		{
			String s = Super.renjuServletUrl + "?TYPE=NEWWINFAIL&USER=" + URLEncoder.encode(Super.userName, StandardCharsets.UTF_8)
					+ "&PASSWD=" + URLEncoder.encode(Super.password, StandardCharsets.UTF_8) + "&RESULT=" + levelName();
			HttpRequestTask report = new HttpRequestTask();
			report.requestUrl = s;
			report.context = config;
			TimeoutRunner t = new TimeoutRunner(report, 20000L);
			try
			{
				t.exec_nowait();
			} catch (Exception e)
			{

			}
			showMessage(strings.youWinMessage);
			soundPlayer.play(SoundPlayer.SOUND_WIN, mainPanel.soundItem.getState());
			onGameEnd();
		}
		if (winner == -105)
		{
			String s = Super.renjuServletUrl + "?TYPE=NEWWINFAIL&USER=" + URLEncoder.encode(Super.userName, StandardCharsets.UTF_8)
					+ "&PASSWD=" + URLEncoder.encode(Super.password, StandardCharsets.UTF_8) + "&RESULT=FAIL";
			HttpRequestTask report = new HttpRequestTask();
			report.requestUrl = s;
			report.context = config;
			TimeoutRunner t = new TimeoutRunner(report, 20000L);
			try
			{
				t.exec_nowait();
			} catch (Exception e)
			{

			}
			String message;
			if (computerPlays)
				message = strings.computerWinsMessage;
			else
				message = strings.player2WinsMessage;
			showMessage(message);
			soundPlayer.play(SoundPlayer.SOUND_FAIL, mainPanel.soundItem.getState());
			dialog = new ConfirmDialog(mainPanel, message, ConfirmDialog.TYPE_INFO);
			onGameEnd();
		}
		if (winner == 100)
		{
			String s = Super.renjuServletUrl + "?TYPE=NEWWINFAIL&USER=" + URLEncoder.encode(Super.userName, StandardCharsets.UTF_8)
					+ "&PASSWD=" + URLEncoder.encode(Super.password, StandardCharsets.UTF_8) + "&RESULT=DRAW";
			HttpRequestTask report = new HttpRequestTask();
			report.requestUrl = s;
			report.context = config;
			TimeoutRunner t = new TimeoutRunner(report, 20000L);
			try
			{
				t.exec_nowait();
			} catch (Exception e)
			{

			}
			showMessage(strings.drawMessage);
			soundPlayer.play(SoundPlayer.SOUND_DRAW, mainPanel.soundItem.getState());
			onGameEnd();
		}
	}

	public synchronized void setShowScores(boolean flag)
	{
		board.setDebug(flag);

	}

	// Returns the winner (-100 or -105), 100 for a draw or 0 while the game goes on
	synchronized int checkResult(byte x, byte y, byte player)
	{
		int side;
		Square[][] p;
		if (player == -100)
		{
			p = board.getBoardFor((byte) -100);
			side = -100;
		} else
		{
			p = board.getBoardFor((byte) -105);
			side = -105;
		}

		byte fault;
		// A non-zero evaluate() means the point is a foul for this side: 1, 2 and 3 select the
		// double-four, double-three and overline messages. The side that made the foul loses, and
		// the turn passes to the other side.
		if ((fault = p[x][y].evaluate()) != 0)
		{

			switch (fault)
			{
				case 1:
					dialog = new ConfirmDialog(mainPanel,
							strings.blackDoubleFourMessage,
							ConfirmDialog.TYPE_INFO);
					break;

				case 2:
					dialog = new ConfirmDialog(mainPanel,
							strings.blackDoubleThreeMessage,
							ConfirmDialog.TYPE_INFO);
					break;

				case 3:
					dialog = new ConfirmDialog(mainPanel,
							strings.blackOverlineMessage,
							ConfirmDialog.TYPE_INFO);
					break;
				default:
					break;
			}

			// Outside solution mode the game stops; in solution mode play may go on after the
			// result.
			if (mainPanel.solutionItem.getState() == false)
			{
				setRunning(false);
			}

			setTurn(GameBoard.getOpponentSide((byte) side));
			if (side == -105)
					return -100;
			else return -105;

		}

		Color winColor = BoardPanel.manWinColor;
		Square[][] pin = manSquares;
		int winner = 0;

		// A move wins when the total at its point reaches the board's win threshold on the mover's
		// own board.
		if ((side == -100)
				&& (manSquares[x][y].total >= board.getWinThreshold()))
		{
			winner = -100;
			winColor = BoardPanel.manWinColor;
			pin = manSquares;
		}

		if ((side == -105)
				&& (computerSquares[x][y].total >= board.getWinThreshold()))
		{
			winner = -105;
			winColor = BoardPanel.computerWinColor;
			pin = computerSquares;
		}

		if (winner != 0)
		{

			manSquares[x][y].moveNumber = (short) (step + 1);
			manSquares[x][y].color = winColor;

			// A direction whose two opposite spoke values add up to at least 8 is painted, walking
			// half of each value outward from the stone; for example 4 and 4 colour two points
			// each way plus the stone, five in all.
			for (byte k = 0; k < 4; k++)
			{
				if ((pin[x][y].spokes[k].depth14
						+ pin[x][y].spokes[Square.opposite(k)].depth14) >= 8)
				{
					for (int i = 0; i <= pin[x][y].spokes[k].depth14 / 2; i++)
					{
						manSquares[(x + Square.deltaX(k) * i)][y + i
								* Square.deltaY(k)].color = winColor;
						drawStone(
								(x + Square.deltaX(k) * i),
								y
										+ i * Square.deltaY(k),
								winColor);

					}

					for (int i = 0; i <= pin[x][y].spokes[Square
							.opposite(k)].depth14 / 2; i++)
					{
						manSquares[(x + Square.deltaX(Square
								.opposite(k))
								* i)][y + i
								* Square.deltaY(Square.opposite(k))].color = winColor;
						drawStone((x + Square.deltaX(Square
								.opposite(k))
								* i), y + i
								* Square.deltaY(Square.opposite(k)),
								winColor);
					}

				}

			}

			if (!mainPanel.solutionItem.getState())
					setRunning(false);

			return winner;
		}

		// The game goes on while any point has a total of at least 0 on either board; with no such
		// point it is a draw.
		for (int i = 1; i < board.boardSize + 1; i++)
			for (int j = 1; j < board.boardSize + 1; j++)
			{
				if (manSquares[i][j].total >= 0 || computerSquares[i][j].total >= 0)
					return 0;
			}

		if (!mainPanel.solutionItem.getState())
				setRunning(false);

		return 100;
	}

	/**
	 * The clock follows the running flag, so stopping the game also stops the clock.
	 */
	public synchronized void setRunning(boolean flag)
	{
		running = flag;
		clock.setRunning(flag);
	}

	public synchronized void markPoint(byte x, byte y)
	{

		manSquares[x][y].color = BoardPanel.pinkColor;
		drawStone(x, y, BoardPanel.pinkColor);

	}

	/**
	 * Starts a game on a fresh board. Every call after the first starts a request with a 20-second
	 * runner; both paths reset the keep-alive timer used by handleClick. Without the renju
	 * opening, the computer plays first unless the man is first, and an optional hint is marked;
	 * with it, startOpening runs the scripted start.
	 */
	public synchronized void newGame()
	{
		if (firstGame)
		{
			firstGame = false;
		} else
		{
			try
			{
				SponsorRequest task = new SponsorRequest();
				task.context = config;
				TimeoutRunner t = new TimeoutRunner(task, 20000L);
				try
				{
					t.exec_nowait();
				} catch (Exception e)
				{

				}
				lastKeepAlive = System.currentTimeMillis();
			} catch (Exception e)
			{

			}
		}

		Super.started = true;
		lastKeepAlive = System.currentTimeMillis();
		newBoard();

		if (!isRenjuOpening())
		{
			if (!manFirst)
			{
				setTurn(-105);
				Move mv = searcher.playStep(step);
				placeComputerStone(mv.x, mv.y);
			} else
			{
				syncBoardPanel();
			}
			setTurn(-100);
			if (showHint && turn == -100)
			{
				showMessage(strings.searchingHintMessage);
				Move hint = searcher.findMove();
				markPoint(hint.x, hint.y);
			}
			showMessage(strings.yourTurnMessage);
			soundPlayer.play(SoundPlayer.SOUND_YOUR_MOVE, mainPanel.soundItem.getState());
		} else
		{
			startOpening();
		}
	}

	String levelName()
	{
		// Only difficulties 1, 3, 5 and 9 have their own result string; any other value reports
		// WLOW.
		switch (board.difficulty)
		{
			case 1:
				return "WLOW";
			case 3:
				return "WNORMAL";
			case 5:
				return "WHIGH";
			case 9:
				return "WHIGHEST";
			default:
				return "WLOW";
		}
	}

	/**
	 * Runs on the search thread. On the man's turn the computer searches and places its reply,
	 * checking the result first, or in two-player mode only marks the suggestion and hands the
	 * turn to the second person. On the computer's turn (-105) it places the given point as a
	 * computer stone. busy is cleared at the end.
	 */
	private void playTurn(byte x, byte y)
	{
		if (turn == -100)
		{
			Move mv = new Move();
			if (computerPlays || showSuggestion)
			{
				showMessage(strings.thinkingMessage);
				// The turn shows -105 during the search, so the menus and the clock treat the
				// computer as moving until it has chosen.
				setTurn(-105);
				mv = searcher.playStep(step);
				setTurn(-100);
			}
			if (computerPlays)
			{
				int result = checkResult(mv.x, mv.y, (byte) -105);
				placeComputerStone(mv.x, mv.y);
				if (result != 0)
				{
					gameOver(result);
					busy = false;
					return;
				}
				showMessage(strings.yourTurnMessage);
				soundPlayer.play(SoundPlayer.SOUND_YOUR_MOVE, mainPanel.soundItem.getState());
			} else
			{
				if (showSuggestion)
					markSuggestion(mv.x, mv.y);
				setTurn(-105);
				showMessage(strings.yourTurnPlayer2Message);
			}
			if (showHint && turn == -100)
			{
				Move hint = searcher.findMove();
				markPoint(hint.x, hint.y);
			}
		} else if (turn == -105)
		{
			int result = checkResult(x, y, (byte) -105);
			placeComputerStone(x, y);
			if (result != 0)
			{
				gameOver(result);
				if (!mainPanel.solutionItem.getState())
					busy = false;
				return;
			}
			setTurn(-100);
			soundPlayer.play(SoundPlayer.SOUND_YOUR_MOVE, mainPanel.soundItem.getState());
			if (showHint && turn == -100)
			{
				Move hint = searcher.findMove();
				markPoint(hint.x, hint.y);
			}
		}
		busy = false;
	}

	public synchronized void setComputerPlays(boolean flag)
	{
		computerPlays = flag;
	}

	/**
	 * Swaps the colours: all moves so far are replayed with the sides reassigned and the turn
	 * switched, so the same stones now belong to the other player.
	 */
	void changeSide()
	{
		Logger.debug("change side");
		manFirst = !manFirst;
		if (manFirst)
			replayMoves(-100, step);
		else
			replayMoves(-105, step);

		if (turn == -100)
			setTurn(-105);
		else
			setTurn(-100);
	}

}
