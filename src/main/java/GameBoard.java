/**
 * Keeps two parallel grids of Square cells, one scored for the man and one for the computer, and
 * answers line-threat questions on them for move selection. Every stone is played on both grids at
 * once: applyStoneMove extends the mover's lines on its own grid and applyBlockingStone cuts them
 * on the other, saving each touched cell in PositionRecord[8][6] arrays that undoPlacement writes
 * back. Search helpers such as isValidAttack3Within, canWinAttack and isDoubleThree place stones
 * tentatively this way, and each nested placement is undone before the one around it. The
 * collectors then combine these checks with scoreTable thresholds to build move lists, and
 * scanBoard picks single best cells for each side. A border ring at rows and columns 0 and
 * boardSize+1 carries the opponent's marker on each grid, so the placement walks stop there.
 */
public class GameBoard implements Cloneable {
	
	/**
	 * Stone markers kept in a cell's total field, where an empty cell holds a score; both are
	 * negative, so tests such as total >= 0 or total < 0 tell empty cells from stones and border
	 * cells.
	 */
	private static final byte MAN_SIDE = -100;
	private static final byte COMPUTER_SIDE = -105;
	/**
	 * Read by movesFirst and getFirstSide; false makes the computer the first side.
	 */
	private boolean manFirst = false;
	
    /**
     * Indexed [x][y] from 0 to boardSize+1; with 17 slots per axis boardSize can be at most 15.
     */
    private Square[][] manBoard;
    private Square[][] computerBoard;
    
    final static byte STATE_1 = 1;
    final static byte STATE_2 = 2;
    final static byte STATE_3 = 3;
    
    protected final static byte LEVEL_1 = 1;
    protected final static byte LEVEL_2 = 2;
    protected final static byte LEVEL_3 = 3;
    protected final static byte LEVEL_4 = 4;
    protected final static byte LEVEL_5 = 5;
    protected final static byte LEVEL_6 = 6;
    protected final static byte LEVEL_7 = 7;
    protected final static byte LEVEL_8 = 8;
    protected final static byte LEVEL_9 = 9;
    protected final static byte LEVEL_10 = 10;
    protected final static byte LEVEL_11 = 11;
    protected final static byte LEVEL_12 = 12;
    protected final static byte LEVEL_13 = 13;
    protected final static byte LEVEL_14 = 14;
    protected final static byte LEVEL_15 = 15;
    protected final static byte LEVEL_16 = 16;
    
    /**
     * Index 0 is a placeholder so that LEVEL_n can index the table directly.
     */
    private static final short shortWeights[] = {
    	0, 
      /* 1 */ 1, 
      /* 2 */ 7, 
      /* 3 */ 1, 
      /* 4 */ 8, 
      /* 5 */ 7, 
      /* 6 */ 25, 
      /* 7 */ 8, 
      /* 8 */ 25 + 1, 
      /* 9 */ 35, 
      /* 10 */ 41, 
      /* 11 */ 35, 
      /* 12 */ 75, 
      /* 13 */ 30, 
      /* 14 */ 30, 
      /* 15 */ 300, 
      /* 16 */ 300};

    
    /**
     * Each entry is 100 times its weight, e.g. level 8 is 100*26 = 2600 and level 15 is 30000;
     * levels 13 and 14 are 0 here although their weights are 30. Level 15 is the bar for a winning
     * point throughout this class.
     */
    protected final static int scoreTable[] = {
      0, 			// level 0
      100*shortWeights[1], 	// level 1
      100*shortWeights[2], 	// level 2
      100*shortWeights[3], 	// level 3
      100*shortWeights[4], 	// level 4
      100*shortWeights[5], 	// level 5
      100*shortWeights[6], 	// level 6
      100*shortWeights[7], 	// level 7
      100*shortWeights[8], 	// level 8
      100*shortWeights[9], 	// level 9
      100*shortWeights[10], 	// level 10
      100*shortWeights[11], 	// level 11
      100*shortWeights[12], 	// level 12
      0, 	// level 13
      0, 	// level 14
      100*shortWeights[15], 	// level 15
      100*shortWeights[16]	// level 16
  };
    
    /**
     * Worked values: HIGH_GAIN = 100*(26-8) = 1800 and LOW_GAIN = 100*(25+7) = 3200.
     */
    static final int HIGH_GAIN = 100*(shortWeights[8] - shortWeights[4]);
    static final int LOW_GAIN = 100*(shortWeights[6] + shortWeights[2]);
    /**
     * MIN_ATTACK_VALUE is 2500, ATTACK_VALUE 3500 and DEFEND_VALUE 3500+700 = 4200.
     */
    static protected final int MIN_ATTACK_VALUE = scoreTable[LEVEL_6];
    static protected final int ATTACK_VALUE = scoreTable[LEVEL_9];
    static protected final int DEFEND_VALUE = scoreTable[LEVEL_9] + scoreTable[LEVEL_5];
    byte difficulty;
    /**
     * Static, so setDifficulty on any instance changes it for every instance; level 1 sets 2 and
     * any other level 60.
     */
    static byte thinkDepth = 60; 
    byte boardSize;
    private byte attackRule;
    boolean debug;
    boolean demo;
    GameController view;
    
    static int manCount1 = 0;
    static int manCount2 = 0;
    static int computerCount1 = 0;
    static int computerCount2 = 0;
    
    /**
     * collectFoulMoves compares its mode argument against these two fields; they are not final, so
     * changing one changes which cell test that method applies.
     */
    static byte captureModeA = 1;
    static byte captureModeB = 0;
    
    /**
     * Return codes of findForcedMove; both are negative, so neither can be mistaken for a count of
     * attack points.
     */
    static final byte OWN_WIN = -1;
    static final byte NO_ATTACK = -2; 
    
    /**
     * KIND_ZERO to KIND_THREE match the values 0 to 3 that getFoulKind returns.
     */
    static final byte KIND_NONE = -1;
    static final byte KIND_ZERO = 0;
    static final byte KIND_ONE = 1;
    static final byte KIND_TWO = 2;
    static final byte KIND_THREE = 3;
    
    static int winScore = 900000;
    /**
     * Base scores that selectCandidateMoves adds to a point's two cell totals, so a point's tier
     * outweighs the totals; after sorting, entries above minScore count as standard when the list
     * is trimmed.
     */
    static int tj2Score = 500000;

    static int fj2Score = 200000;
    static int tj1Score = 150000;
    static int foulScore = 500000;
    static int visualScore = 500000;
    static int minScore = 100000;
    
    static final int MIN_GROUP_SIZE = 2;
    
    
    /**
     * Only positions outside 0..boardSize+1 are off the board, so the border ring counts as on the
     * board.
     */
    public boolean isOffBoard(byte x, byte y) {
    	if(x < 0 || y < 0
    		|| x > boardSize + 1
    		|| y > boardSize + 1) {
    		return true;
    	}
    	return false;
    }
	
	/**
	 * Fills stats with per-line counts for (x,y) on the given board, later compared between cells
	 * by scanBoard.
	 */
	void countCellFeatures(byte x, byte y, CellStats stats, Square[][] board) {
		// Occupancy is read from manBoard whatever board is passed; on this early return stats
		// keeps whatever it held before.
		if(manBoard[x][y].total < 0) 
			return;
		stats.captureCount = 0;
		stats.openLines = 0;
		stats.value = 0;
		
		byte fourIndex;		
		// A line is open when the depth16 values of its two opposite spokes, minus one, reach 5;
		// it is a capture when its fourStates entry is above 16, such as the 17 that
		// applyStoneMove writes.
		for(byte i=0; i<4; i++) {
			if((board[x][y].spokes[i].depth16+
						board[x][y].spokes[Square.opposite(i)].depth16 - 1) >= 5) { 
				stats.openLines++;
			}
			if(board[x][y].fourStates[i] > 16)
				stats.captureCount++;
		}
		stats.value = stats.captureCount;
		// The byte cast truncates toward zero, so each spoke with depth16 of 3 or less lowers a
		// positive value by one (2 - 0.25 = 1.75 becomes 1) while 0 - 0.25 becomes 0; value
		// therefore stays between 0 and captureCount.
		for(byte i=0; i<8; i++) {
			if(board[x][y].spokes[i].depth16 <= 3)
				stats.value = (byte) (stats.value - 0.25);
		}
		
		// threatCount and bonusCount walk the same live lines whose two spokes both have depth16
		// above 1: a fourStates value from 1 to 15 adds one, otherwise each spoke adds one when
		// its depth16 reaches 5 for threats or 3 for bonuses.
		stats.threatCount = 0;
		for(byte i=0; i<4; i++) {
			if(!board[x][y].isDeadLine(i)) {
				fourIndex = i;
				if(board[x][y].spokes[i].depth16 > 1
						&& board[x][y].spokes[Square.opposite(i)].depth16 > 1) {
					if(board[x][y].fourStates[i] < 16 && board[x][y].fourStates[i] != 0)
						stats.threatCount++;
					else {
						if(board[x][y].spokes[i].depth16 >= 5)
							stats.threatCount++;
						if(board[x][y].spokes[Square.opposite(fourIndex)].depth16 >= 5)
							stats.threatCount++;
					}
				}
			}
		}
		
		stats.bonusCount = 0;
		for(byte i=0; i<4; i++) {
			if(!board[x][y].isDeadLine(i)) {
				fourIndex = i;
				if(board[x][y].spokes[i].depth16 > 1
						&& board[x][y].spokes[Square.opposite(i)].depth16 > 1) {
					if(board[x][y].fourStates[i] < 16 && board[x][y].fourStates[i] != 0)
						stats.bonusCount++;
					else { 
						if(board[x][y].spokes[i].depth16 >= 3)
							stats.bonusCount++;
						if(board[x][y].spokes[Square.opposite(fourIndex)].depth16 >= 3)
							stats.bonusCount++;
						}
					}
				}
			}
	}
	
	/**
	 * Returns true at the first of the four lines whose depth14 on spoke i plus spoke
	 * oppositeMod8(i) is 10 or more.
	 */
	private boolean isOverline(byte side, byte x, byte y, Square[][] board) {
		byte counter = 0;
		for(byte i = 0; i < 4; i++) {
			if(board[x][y].spokes[i].depth14 + 
					board[x][y].spokes[Square.oppositeMod8(i)].depth14 >= 10) {
			if(++counter >= 1)
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Both boards are updated for every stone: the mover's own board through applyStoneMove and
	 * the opponent's board through applyBlockingStone. The records built here are discarded, so
	 * this overload cannot be undone.
	 */
	public void placeManStone(byte x, byte y) {
		PositionRecord[][] sourceMove = new PositionRecord[8][6];
		PositionRecord[][] targetMove = new PositionRecord[8][6];
		applyStoneMove(x, y, manBoard, MAN_SIDE, sourceMove);
		applyBlockingStone(x, y, computerBoard, MAN_SIDE, targetMove);
	}
	
	/**
	 * Makes the same two updates but fills the caller's records, so undoPlacement can revert them;
	 * in demo mode it also draws the stone, logs it and then calls AppUtil.waitForKey.
	 */
	public void placeManStone(byte x, byte y, PositionRecord[][] sourceMove,
			PositionRecord[][] targetMove) {
		applyStoneMove(x, y, manBoard, MAN_SIDE, sourceMove);
		applyBlockingStone(x, y, computerBoard, MAN_SIDE, targetMove);
		if(demo) {
			view.drawStone(x, y, BoardPanel.manStoneColor);
			Logger.info("locate a man stone");
			AppUtil.waitForKey();
		}
	}
	
	/**
	 * Qualifies only when the cell has reached stage 6 and evaluate() returns 0.
	 */
	private boolean isSafeSpot(byte x, byte y, Square[][] board) {
		if(board[x][y].reachedStage6()
				&& (board[x][y].evaluate() == 0))
			return true;
		return false;
	}
	
	/**
	 * Runs the full check with MIN_ATTACK_VALUE (2500) as the threshold.
	 */
	boolean isValidAttack3(byte side, byte x, byte y, Square[][] board,
			Square[][] targetBoard) {
		
		return isValidAttack3Within(side, x, y, board, targetBoard, MIN_ATTACK_VALUE);
	}

	/**
	 * Decides whether (x,y) is a usable attack point for side: first a score gate, then, only for
	 * the side that moves first, a trial stone that must lead to a forced win along one of its
	 * lines.
	 */
	boolean isValidAttack3Within(byte side, byte x, byte y, Square[][] board,
			Square[][] targetBoard, int threshold) {
		boolean found = false;
		byte attackIndex;
		byte i2;
		
		if(demo) Logger.info("=======>check if a valid 3 attack. Now check "+AppUtil.pointName(x, y));
		// The gate passes when the own total reaches threshold, or when it reaches 2500 while the
		// opponent's total there reaches 4100. Example: own 3000 with threshold 3200 passes only
		// if the opponent board holds at least 4100 at the same cell.
		if(board[x][y].total < threshold
				&& (board[x][y].total < scoreTable[LEVEL_6]
					|| targetBoard[x][y].total < scoreTable[LEVEL_10])) {
			if(demo) Logger.info(AppUtil.pointName(x, y) + "IS NOT a VALID ATTACK3!");
			return false;
		}
		
		// For the side that does not move first, the score gate alone decides.
		if(!movesFirst(side)) {
			if(demo) Logger.info(AppUtil.pointName(x, y) + "IS a VALID ATTACK3!");
			return true;
		}
		
		i2 = 0;
		byte indexes[] = new byte[4];
		// By Java precedence the test reads (open line and at least three) or (at least five and
		// total of 3500 or more); matching line indexes are gathered in indexes.
		for(byte i1=0;i1<4;i1++) {
			if((board[x][y].isOpenLine(i1)
					&& board[x][y].isAtLeastThree(i1))
				|| (board[x][y].isAtLeastFive(i1)) && board[x][y].total >= scoreTable[LEVEL_9])	
				indexes[i2++] = i1;
		}
		if(i2 <= 0) {
			if(demo) Logger.info(AppUtil.pointName(x, y) + "IS not a VALID ATTACK3!");
			return false;
		}
		
		PositionRecord[][] sourceMove = new PositionRecord[8][6];
		PositionRecord[][] targetMove = new PositionRecord[8][6];
		// The trial stone stays on both boards while canWinAttack searches and is taken back with
		// the same records whether or not a win turns up.
		saveBoardState(x, y, side, sourceMove, targetMove);
		for(byte i=0; i<i2; i++) {
			attackIndex = indexes[i];
			if(canWinAttack((byte)4, side, attackIndex, x, y, board)) {
				found = true;
				break;
			}
		}
		undoPlacement(x, y, sourceMove, targetMove);

		if(demo) Logger.info(AppUtil.pointName(x, y)
						+ " VALID ATTACK3 = " + found);
		return found;
	}
	
	
	/**
	 * Copies every cell within five steps of (x,y) in all eight directions, plus the centre, from
	 * both boards into the records without placing anything; restoreSnapshot writes them back.
	 * Unlike undoPlacement's records, these do not stop at stones.
	 */
	public void snapshotBoard(byte x,byte y, PositionRecord[][] sourceMove,
			PositionRecord[][] targetMove) {
		snapshotCells(x, y, sourceMove, manBoard, COMPUTER_SIDE);
		snapshotCells(x, y, targetMove, computerBoard, MAN_SIDE);
	}
	

	// Collected points carry a negated y coordinate.
	public byte collectDoubleAttackMoves(byte side, byte targetSide,
			Square[][] board, Square[][] targetBoard, byte[][] candidates,
			PlayerState sourceState, PlayerState targetState, int threshold) {
		// For each candidate cell of the side that has reached stage 1, plays a trial stone there
		// and looks nearby for empty cells that then pass isValidAttack3Within with threshold.
		// Hits gather in a 50-entry buffer without duplicates, and candidates receives those the
		// side's state has not flagged.
		byte count = 0;
		byte[][] buffer = new byte[50][2];
		PositionRecord[][] sourceMove = new PositionRecord[8][6];
		PositionRecord[][] targetMove = new PositionRecord[8][6];
		// Lists are walked through node.next, so the head node itself is never treated as a point.
		for(CellNode node = sourceState.candidates; node.next != null;node = node.next) {
			byte x = node.next.x;
			byte y = node.next.y;
			if(!board[x][y].reachedStage1()) continue;
			saveBoardState(x, y, side, sourceMove, targetMove);
			for(byte index=0; index<8; index++) {
				// A direction is examined when its line holds at least one but not five and, for
				// the side that moves first, not already three.
				if(board[x][y].isAtLeastOne(Square.fourIndex(index))
					&& !board[x][y].isAtLeastFive(Square.fourIndex(index))
					&& !(movesFirst(side)
						&& board[x][y].isAtLeastThree(Square.fourIndex(index)))) {
					byte unit = 0;
					byte dx = Square.deltaX(index);
					byte dy = Square.deltaY(index);
					byte rx = x;
					byte ry = y;
					// Walks at most three cells, stops at a targetSide marker (opponent stone or
					// border) and after the second empty cell whether or not it qualified; own
					// stones are passed over without counting.
					for(byte i=1; i<4; i++) {
						rx += dx;
						ry += dy;
						if(board[rx][ry].total == targetSide)
							break;
						if(board[rx][ry].isEmpty()) {
						if(board[rx][ry].evaluate() == 0
								&& isValidAttack3Within(side, rx, ry, board,
									targetBoard, threshold)) {
							// The y coordinate is stored negated, and the duplicate check uses the
							// same encoding.
							if(!AppUtil.containsPoint(rx, (byte)(0 - ry), buffer, count)) {
									buffer[count][0] = rx;
									buffer[count][1] = (byte) (0 - ry);
								count++;
							}
						}
							if(++unit >= 2)
								break;
						}
					}
				}
			}
			// The undo comes after all eight directions so that every check sees the trial stone.
			undoPlacement(x, y, sourceMove, targetMove);
		}
		byte result = 0;
		for(int i=0; i<count; i++) {
			// isFlagged is asked with y negated back to the real coordinate, but candidates still
			// receives the negated y.
			if(!sourceState.isFlagged(buffer[i][0], (byte)(0 - buffer[i][1]))) {
				candidates[result][0] = buffer[i][0];
				candidates[result][1] = buffer[i][1];
				result++;
			}
		}
		return result;
	}
	
	
	/**
	 * Looks for a forced win after the stone just played at (x,y) along line from. A candidate
	 * from collectMovesFrom that already scores 30000 without an overline wins at once; otherwise,
	 * when evaluate() is 0, a trial stone there that leaves two or more safe four points which are
	 * neither double four, overline nor a double three at level-1 also counts as a win.
	 * isDoubleThree returns false at level 0, so from a start at 4 the recursion ends.
	 */
	private boolean canWinAttack(byte level, byte side, byte from, byte x,
			byte y, Square[][] board) {
		byte[][] candidates = new byte[30][2];
			byte[][] followUps = new byte[12][2];
			PositionRecord[][] sourceMove = new PositionRecord[8][6];
			PositionRecord[][] targetMove = new PositionRecord[8][6];
			byte follows;
			byte unit;
			boolean result = false;
			// x and y are positive here, so collectMovesFrom uses its first method.
			byte count = collectMovesFrom(side, from, board, x, y, candidates);
			for (byte i = 0; i < count; i++) {
				if (board[candidates[i][0]][candidates[i][1]].total >= scoreTable[LEVEL_15]
						&& !isOverline(side, candidates[i][0], candidates[i][1],
							board)) {
					result = true;
					break;
				}
				if (board[candidates[i][0]][candidates[i][1]].evaluate() == 0) {
					saveBoardState(candidates[i][0], candidates[i][1], side,
							sourceMove, targetMove);
					follows = collectSafeFourMoves(side, board, candidates[i][0],
							candidates[i][1], followUps);
					unit = 0;
					for (byte j = 0; j < follows; j++) {
						if (!isDoubleFour(side, followUps[j][0], followUps[j][1],
									board)
								&& !isOverline(side, followUps[j][0],
										followUps[j][1], board)
								&& !isDoubleThree((byte) (level - 1), side,
										followUps[j][0], followUps[j][1], board))
							unit++;
					}
					if (unit >= 2)
						result = true;
					// The undo runs before the early return, so the boards are unchanged for the
					// caller even when a win is found.
					undoPlacement(candidates[i][0], candidates[i][1], sourceMove,
							targetMove);
					if (result)
						return result;
				}
			}
			return result;
	}
	
	public byte getFirstSide() {
		if (manFirst)
			return MAN_SIDE;
		else
			return COMPUTER_SIDE;
	}

	/**
	 * Returns ATTACK_VALUE (3500) whatever side and level are.
	 */
	public int getAttackThreshold(byte side, byte level) {
		return ATTACK_VALUE;
	}
	
	/**
	 * Reverses saveBoardState with the same two records; restoreCells clears each record it
	 * applies, so the arrays can be reused for the next trial stone. Nested trial stones must be
	 * undone innermost first.
	 */
	public void undoPlacement(byte x, byte y, PositionRecord[][] sourceMove,
			PositionRecord[][] targetMove) {
		restoreCells(x, y, sourceMove, manBoard, COMPUTER_SIDE);
		restoreCells(x, y, targetMove, computerBoard, MAN_SIDE);
		if(demo) {
			view.drawStone(x, y, BoardPanel.eraseColor);
		}
	}

	/**
	 * The return value has three meanings. OWN_WIN means the mover has its own win, with
	 * bestMove set to that point. NO_ATTACK means the opponent has two winning points, or a
	 * single one that is not a usable attack cell. Any other value is the count of attack points
	 * written to buffer.
	 */
	public byte findForcedMove(byte currentSide, Square[][] primaryBoard, Square[][] secondaryBoard, byte[][] buffer,
			Move bestMove, PlayerState primaryStates, PlayerState secondaryStates, byte level) {
		// First pass looks for the mover's own win: a candidate at 30000 or more that has reached
		// stage 9, skipping overlines for the side that moves first.
		boolean supported = false;
		byte count = 0;
		byte x, y;
		int threshold = this.getAttackThreshold(currentSide, level);
		byte side = getOpponentSide(currentSide);
		CellNode ptr;
		for (ptr = primaryStates.candidates; ptr.next != null;) {
			x = ptr.next.x;
			y = ptr.next.y;
			ptr = ptr.next;
			if(movesFirst(currentSide)
				&& isOverline(currentSide, x, y, primaryBoard))
				continue;
			if(primaryBoard[x][y].total < scoreTable[LEVEL_15])
				continue;
			if(!primaryBoard[x][y].reachedStage9())
				continue;
			bestMove.x = x;
			bestMove.y = y;
			supported = true;
			break;
		}
		if (supported)
			return OWN_WIN;
		// Second pass counts the opponent's win points; bestMove is overwritten on each hit, so
		// with exactly one hit it holds that point.
		byte found = 0;
		for (ptr = secondaryStates.candidates; ptr.next != null;) {
			x = ptr.next.x;
			y = ptr.next.y;
			ptr = ptr.next;
			if(movesFirst(side)
				&& isOverline(side, x, y, secondaryBoard))
				continue;
			if (secondaryBoard[x][y].total < scoreTable[LEVEL_15])
				continue;
			if (!secondaryBoard[x][y].reachedStage9())
				continue;
			bestMove.x = x;
			bestMove.y = y;
			found++;
		}
		if (found >= 2)
			return NO_ATTACK;
		// A single opponent win point becomes the only attack point when on the mover's board it
		// evaluates to 0, reaches threshold (3500) and has reached stage 1; otherwise the result
		// is NO_ATTACK.
		if (found == 1) {
			if(primaryBoard[bestMove.x][bestMove.y].evaluate() == 0 &&
					primaryBoard[bestMove.x][bestMove.y].total >= threshold
					&& primaryBoard[bestMove.x][bestMove.y].reachedStage1()) {
				buffer[0][0] = bestMove.x;
				buffer[0][1] = bestMove.y;
				return 1;
			}
			return NO_ATTACK;
		}
		// With no opponent win point, every candidate meeting that same test is returned, so
		// buffer needs room for all of them.
		for (ptr = primaryStates.candidates; ptr.next != null;) {
			x = ptr.next.x;
			y = ptr.next.y;
			ptr = ptr.next;
			if (primaryBoard[x][y].evaluate() == 0 
					&& primaryBoard[x][y].total >= threshold
					&& primaryBoard[x][y].reachedStage1()) { 
				buffer[count][0] = x;
				buffer[count][1] = y;
				count++;
			}
		}
		return count;
	}
	
	/**
	 * True from 100*25 = 2500 upward.
	 */
	public boolean isHighScore(int score) {
		if(score >= (100 * shortWeights[LEVEL_6]))
			return true;
		else
			return false;
	}
	

	/**
	 * Any side other than COMPUTER_SIDE gets manBoard.
	 */
	public Square[][] getBoardFor(byte side) {
		if (side == COMPUTER_SIDE)
			return computerBoard;
		else
			return manBoard;
	}

	/**
	 * Levels below 4 use 2500; level 4 and up use 2500+700 = 3200.
	 */
	public int getThreshold(byte level) {
		if(level < 4)
			return MIN_ATTACK_VALUE;
		else
			return scoreTable[LEVEL_6] + scoreTable[LEVEL_2];
	}
	
	/**
	 * Descending bubble sort by total on the side's board; coordinates are read through Math.abs,
	 * so sign-encoded points from collectFoulMoves and collectDoubleAttackMoves sort by their real
	 * cell, and equal totals keep their order.
	 */
	public void sortPointsByValue(byte[][] current, byte size, byte side) {
		byte tempXY[] = new byte[2];
		Square[][] path = new Square[17][17];
		if(side == MAN_SIDE) path = manBoard;
		if(side == COMPUTER_SIDE) path = computerBoard;
		
		for (byte i = 0; i < size; i++) {
			for (byte j = 0; j < (size - i - 1); j++) {
				if (path[Math.abs(current[j][0])][Math.abs(current[j][1])].total < path[Math.abs(current[j + 1][0])][Math.abs(current[j + 1][1])].total) {
					tempXY[0] = current[j][0];
					tempXY[1] = current[j][1];
					current[j][0] = current[j + 1][0];
					current[j][1] = current[j + 1][1];
					current[j + 1][0] = tempXY[0];
					current[j + 1][1] = tempXY[1];
				}
			}
		}
    }
	
	/**
	 * All of the side's stones are re-placed so their line data is refreshed, then the board is
	 * scanned, then the stones are removed in reverse order. The record arrays and pointNodes
	 * allow up to 100 stones.
	 */
	byte collectVisualPoints(byte side, Square[][] currentBoard, byte[][] outputs) {
		// One [8][6] record pair per re-placed stone, indexed in list order, for up to 100 stones.
		PositionRecord[][][] originalMoves = new PositionRecord[100][8][6];
		PositionRecord[][][] oppositeMoves = new PositionRecord[100][8][6];
		
		byte[][] temporaryBuffer = new byte[100][2];
		byte temporaryCount = 0;
		
		byte point[] = new byte[2];
		PlayerState selfState =
			new PlayerState(this, side);
		CellNode pointNode;
		byte i, i2;
		// Play all own stones again, then scan and take them back.
		for(i=0,pointNode = selfState.moves; pointNode.next != null; pointNode = pointNode.next,i++) {
			point[0] = pointNode.next.x;
			point[1] = pointNode.next.y;
			saveBoardState(point[0], point[1], side, 
					originalMoves[i], oppositeMoves[i]);
		}
		
		// Collects cells that are not below double stage 6 and have two open triples, while all of
		// the side's stones are re-placed.
		for (byte x = 1; x < boardSize + 1; x++) {
			for (byte y = 1; y < boardSize + 1; y++) {
				if (currentBoard[x][y].belowDoubleStage6()
						|| !currentBoard[x][y].hasTwoOpenTriples())
					continue;
				temporaryBuffer[temporaryCount][0] = x;
				temporaryBuffer[temporaryCount][1] = y;
				temporaryCount++;
			}
		}
		
		// The list is copied into an array so stones can be undone from last to first, the reverse
		// of the order their records were taken.
		CellNode[] pointNodes = new CellNode[100];
		byte pointNodeCount = 0;
		for (pointNode = selfState.moves; pointNode.next != null;) {
			pointNodes[pointNodeCount++] = pointNode.next;
			pointNode = pointNode.next;
		}
		for (i2 = (byte)(pointNodeCount - 1); i2 >= 0; i2--) {
			undoPlacement(pointNodes[i2].x, pointNodes[i2].y,
							originalMoves[i2], oppositeMoves[i2]);
		}
		byte count = 0;
		// For the side that does not move first the result is 0 and outputs is left untouched; the
		// first side keeps only points whose evaluate() is 0 after the restore.
		if(movesFirst(side)) {
			for (byte i3 = 0; i3 < temporaryCount; i3++) {
					if (currentBoard[temporaryBuffer[i3][0]][temporaryBuffer[i3][1]].evaluate() == 0) {
					outputs[count][0] = temporaryBuffer[i3][0];
					outputs[count][1] = temporaryBuffer[i3][1];
					count++;
				}
			}
			return count;
		} else {
			return count;
		}
	}
	
	public void setManFirst(boolean manFirst) {
		this.manFirst = manFirst;
	}
	
	/**
	 * Builds attack points for side. bestMove serves as flags here: x becomes 1 when the side has
	 * an unflagged stage-1 candidate at or above threshold, and y becomes 3 when the opponent has
	 * a win point among cells worth at least 6000, or 2 when it only has such a cell. Fields that
	 * nothing matches keep the caller's values.
	 */
	public byte collectCandidateMoves(byte side, Square[][] ownBoard, Square[][] targetBoard,
				byte[][] buffer, Move bestMove, PlayerState ownStates, PlayerState targetStates, byte level) {
		byte count = 0;
		int threshold = this.getAttackThreshold(side, level);
		byte targetSide = getOpponentSide(side);
		CellNode ptr;
		for (ptr = ownStates.candidates; ptr.next != null;) {
			byte x = ptr.next.x;
			byte y = ptr.next.y;
			ptr = ptr.next;
			if (ownBoard[x][y].total >= threshold
					&& ownBoard[x][y].reachedStage1()
					&& !ownStates.isFlagged(x, y)) {
				bestMove.x = 1;
				break;
			}
		}
		getAttackThreshold(getOpponentSide(side), level);
		for (ptr = targetStates.candidates; ptr.next != null;) {
			byte x = ptr.next.x;
			byte y = ptr.next.y;
			ptr = ptr.next;
			// Opponent cells below 3500+2500 = 6000, not at stage 1, or flagged are passed over.
			if (targetBoard[x][y].total < scoreTable[LEVEL_9] + scoreTable[LEVEL_6]
					|| !targetBoard[x][y].reachedStage1()
					|| targetStates.isFlagged(x, y))
				continue;
			if(targetBoard[x][y].total >= scoreTable[LEVEL_15]
					&& targetBoard[x][y].reachedStage9()) {
				Logger.warn("Have defender four:" + AppUtil.pointName(x, y)+" "+sideName(side));
				bestMove.y = 3;
				break;
			}
			bestMove.y = 2;
		}

		// The attack scan uses getThreshold(level), 2500 or 3200, and runs over the side's moves
		// list rather than its candidates.
		threshold = getThreshold(level);
		for (ptr = ownStates.moves; ptr.next != null;) {
			byte x = ptr.next.x;
			byte y = ptr.next.y;
			ptr = ptr.next;
			if (!ownStates.isFlagged(x, y)
					&& this.isValidAttack3Within(side, x, y, ownBoard, targetBoard, threshold)) {
				// While the opponent has a win point, only attack points that also sit on an
				// opponent win point are kept.
				if(bestMove.y == 3) {
					if(targetBoard[x][y].total >= scoreTable[LEVEL_15]
							&& targetBoard[x][y].reachedStage9()) {
						buffer[count][0] = x;
						buffer[count][1] = y;
						count++;
					}
					continue;
				}
				buffer[count][0] = x;
				buffer[count][1] = y;
				count++;
			}
		}
		// Foul points carry a negated x and double-attack points a negated y; each is appended
		// only when containsPoint does not find it in buffer.
		byte[][] fouls = new byte[50][2];
		byte foulCount = collectFoulMoves(side, targetSide, ownBoard, fouls, targetStates, captureModeA);
		for (byte i = 0; i < foulCount; i++) {
			if (!AppUtil.containsPoint(fouls[i][0], fouls[i][1], buffer, count)) {
				buffer[count][0] = fouls[i][0];
				buffer[count][1] = fouls[i][1];
				count++;
			}
		}
		byte[][] doubles = new byte[50][2];
		byte doubleCount = collectDoubleAttackMoves(side, targetSide, ownBoard, targetBoard, doubles,
				ownStates, targetStates, threshold);
		for (byte i = 0; i < doubleCount; i++) {
			if (!AppUtil.containsPoint(doubles[i][0], doubles[i][1], buffer, count)) {
				buffer[count][0] = doubles[i][0];
				buffer[count][1] = doubles[i][1];
				count++;
			}
		}
		return count;
	}
	
	void setDifficulty(byte level) {
		difficulty = level;
		if(level == 1)
			GameBoard.thinkDepth = 2;
		else 
			GameBoard.thinkDepth = 60;
	}
	
	/**
	 * Exchanges the two grids and relabels stones in cells 1..boardSize so each marker matches its
	 * new grid; the border ring is not visited.
	 */
	public void swapBoards() {
		Square[][] temporary = manBoard;
		manBoard = computerBoard;
		computerBoard = temporary;
		
		for (byte x = 1; x <= (boardSize); x++) {
			for (byte y = 1; y <= (boardSize); y++) {
				if(manBoard[x][y].total == COMPUTER_SIDE) {
					manBoard[x][y].total = MAN_SIDE;
				} else if(manBoard[x][y].total == MAN_SIDE) {
					manBoard[x][y].total = COMPUTER_SIDE;
				}
				if(computerBoard[x][y].total == COMPUTER_SIDE) {
					computerBoard[x][y].total = MAN_SIDE;
				} else if(computerBoard[x][y].total == MAN_SIDE) {
					computerBoard[x][y].total = COMPUTER_SIDE;
				}
			}
		}
	}
	
	/**
	 * Builds a ranked shortlist for side: foul points and double-three points first, then a board
	 * scan that gives each empty cell with evaluate() 0 a tier score plus both boards' totals,
	 * then a sort and a trim. Points among the first level entries of candidates, or already in
	 * buffer, are skipped. bestScores is filled alongside buffer, and the return value is how many
	 * leading entries to use.
	 */
	public int selectCandidateMoves(byte side,
			byte[][] buffer, PlayerState currentStates,
			PlayerState targetStates, byte[][] candidates, byte level,
			boolean isDefending, int[] bestScores) {
		int price = 0;
		int highscore = 0;
		int available_nodes = 0;
		Square[][] currentBoard = getBoardFor(side);
		Square[][] targetBoard = getOpponentBoard(side);
		byte foulCount;
		byte[][] cells = new byte[50][2];
		// captureModeB keeps only cells with a high state; coordinates are made positive before
		// use.
		foulCount = collectFoulMoves(side, getOpponentSide(side),
				currentBoard, cells, targetStates, captureModeB);
		Logger.info("dfouls ->" + foulCount);
		for (byte i = 0; i < foulCount; i++) {
			cells[i][0] = (byte) Math.abs(cells[i][0]);
			cells[i][1] = (byte) Math.abs(cells[i][1]);
			if (AppUtil.containsPoint(cells[i][0], cells[i][1], buffer, available_nodes))
				continue;
			if (AppUtil.containsPoint(cells[i][0], cells[i][1], candidates, level))
				continue;

			buffer[available_nodes][0] = cells[i][0];
			buffer[available_nodes][1] = cells[i][1];
			Logger.info("attack to FOUL point->"+AppUtil.pointName(buffer[available_nodes][0], buffer[available_nodes][1]));
			bestScores[available_nodes] = foulScore
					+ currentBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total
					+ targetBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total;
			available_nodes++;
		}
		byte[][] cells33 = new byte[100][2];
		// foulCount is reused here for the number of double-three points.
		foulCount = collectVisualPoints(side, currentBoard,
				cells33);
		Logger.info("visual33 ->" + foulCount);
		for (byte i = 0; i < foulCount; i++) {
			if (AppUtil.containsPoint(cells33[i][0], cells33[i][1], buffer, available_nodes))
				continue;
			if (AppUtil.containsPoint(cells33[i][0], cells33[i][1], candidates, level))
				continue;
			
			buffer[available_nodes][0] = cells33[i][0];
			buffer[available_nodes][1] = cells33[i][1];
			bestScores[available_nodes] = visualScore
					+ currentBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total
					+ targetBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total;
			available_nodes++;
		}
		for (byte x = 1; x <= boardSize; x++) {
			for (byte y = 0; y <= boardSize; y++) {
				if (isOffBoard(x, y) ||
					!currentBoard[x][y].isEmpty() ||
						currentBoard[x][y].evaluate() != 0)
					continue;
				if(AppUtil.containsPoint(x, y, candidates, level))
					continue;
				if(AppUtil.containsPoint(x, y, buffer, available_nodes))
					continue;
				// When the opponent's cell evaluates to 0, defence tiers come first: opponent
				// stage 6 where either board's cell hasStone() gets tj2Score (500000), opponent
				// high state fj2Score (200000) and, when defending, opponent two open lines
				// fj2Score; then own high state (fj2Score) and own two open lines (tj1Score,
				// 150000). Each point is added once.
				if(targetBoard[x][y].evaluate() == 0) {
					if(targetBoard[x][y].reachedStage6()
							&& (targetBoard[x][y].hasStone()
								|| currentBoard[x][y].hasStone())) {
						buffer[available_nodes][0] = x;
						buffer[available_nodes][1] = y;
						bestScores[available_nodes] = tj2Score
								+ currentBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total
								+ targetBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total;
						available_nodes++;	
						Logger.debug("defender's more TJ2:  " + AppUtil.pointName(x, y));
						continue;
					}
					if(targetBoard[x][y].hasHighState() 
							&& (targetBoard[x][y].hasStone()
									|| currentBoard[x][y].hasStone())) {
						buffer[available_nodes][0] = x;
						buffer[available_nodes][1] = y;
						bestScores[available_nodes] = fj2Score
								+ currentBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total
								+ targetBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total;
						available_nodes++;	
						Logger.debug("defender's more FJ2:  " + AppUtil.pointName(x, y));
						continue;
					}
                    if(isDefending) {
						if(targetBoard[x][y].hasTwoOpenLines()) {
							buffer[available_nodes][0] = x;
							buffer[available_nodes][1] = y;
							bestScores[available_nodes] = fj2Score
									+ currentBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total
									+ targetBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total;
							available_nodes++;	
							Logger.debug("defender's more FJ2:  " + AppUtil.pointName(x, y));
							continue;
						}
						if(isDefending && targetBoard[x][y].hasTwoOpenLines()) {
							buffer[available_nodes][0] = x;
							buffer[available_nodes][1] = y;
							available_nodes++;
							Logger.debug("defender more two t1:  " + AppUtil.pointName(x, y));
							continue;
						}
					}
					if(currentBoard[x][y].hasHighState()) {
						buffer[available_nodes][0] = x;
						buffer[available_nodes][1] = y;
						bestScores[available_nodes] = fj2Score
								+ currentBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total
								+ targetBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total;
						available_nodes++;	
						Logger.debug("attacker more FJ2:  " + AppUtil.pointName(x, y));
						continue;
					}
					if(currentBoard[x][y].hasTwoOpenLines()) {
						buffer[available_nodes][0] = x;
						buffer[available_nodes][1] = y;
						bestScores[available_nodes] = tj1Score
								+ currentBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total
								+ targetBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total;
						available_nodes++;
						Logger.debug("defender more two t1:  " + AppUtil.pointName(x, y));
						continue;
					}
				}
				// Reached when the opponent's cell does not evaluate to 0, or no tier above
				// matched: own high state, own two open lines, or double stage 4 on either board,
				// the last without any tier score.
				if(currentBoard[x][y].hasHighState()) {
					buffer[available_nodes][0] = x;
					buffer[available_nodes][1] = y;
					bestScores[available_nodes] = fj2Score
							+ currentBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total
							+ targetBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total;
					available_nodes++;	
					Logger.debug("attacker more FJ2:  " + AppUtil.pointName(x, y));
				} else if(currentBoard[x][y].hasTwoOpenLines()) {
					buffer[available_nodes][0] = x;
					buffer[available_nodes][1] = y;
					bestScores[available_nodes] = tj1Score
							+ currentBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total
							+ targetBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total;
					available_nodes++;
					Logger.debug("attacker more two tj1:  " + AppUtil.pointName(x, y));
				} else if(currentBoard[x][y].reachedDoubleStage4()
						|| targetBoard[x][y].reachedDoubleStage4()){
					buffer[available_nodes][0] = x;
					buffer[available_nodes][1] = y;
					bestScores[available_nodes] = currentBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total
							+ targetBoard[buffer[available_nodes][0]][buffer[available_nodes][1]].total;
					available_nodes++;
				}
			} 
		}
	    // After the descending sort, standard counts the leading entries above minScore (100000).
	    sortByScore(buffer, available_nodes, bestScores);
		int standard = 0;
		for(byte i = 0; i < available_nodes; i++) {
			if(bestScores[i] > minScore) standard++; else break;
		}
		// Trim: 10 entries (12 at level 2 or below) when more than that are standard, all standard
		// ones when more than 4, otherwise at most 4 of whatever exists. Example at level 5:
		// standard 15 gives 10, standard 7 gives 7, standard 2 with 9 points gives 4.
		byte maxThinkNodes = 10;
		if(level <= LEVEL_2) maxThinkNodes+=2;
		Logger.info("standard = "+standard);
		if (standard > maxThinkNodes) {
			Logger.info("select max think "+maxThinkNodes);
			available_nodes = maxThinkNodes;
		} else if(standard > 4) {
			Logger.info("select stand "+standard);
			available_nodes = standard;
		} else {
			if(available_nodes > 4) {
				available_nodes = 4;  
			    Logger.info("select MINTHINK "+available_nodes);
			}
		}
		
		for (byte i = 0; i < available_nodes; i++) {
			Logger.info("point->"+AppUtil.pointName(buffer[i][0], buffer[i][1])+"  Values:"+bestScores[i]);
		}
		return available_nodes;
	}
	
	public byte collectAllMoves(byte side, Square[][] path,
			byte currentX, byte currentY, byte[][] moves) {
		byte buffer[][] = new byte[30][2];
		byte i1, i;
		i1 = 0;
		
		for (byte index = 0; index < 4; index++) {
			i = collectMovesFrom(side, index, path, currentX, currentY,
					buffer);
			for(byte i3=0; i3 < i; i3++) {
				moves[i1][0] = buffer[i3][0];
				moves[i1++][1] = buffer[i3][1];
			}
		}
		if(i1 > 0) sortPointsByValue(moves, i1, side);
		return i1;
	}
	
	public Square[][] getOpponentBoard(byte side) {
		if(side == COMPUTER_SIDE) 
			return manBoard;
		else
			return computerBoard;
	}
	
	/**
	 * For each line holding at least five, takes the point depth14/2+1 steps along each spoke and
	 * keeps it when on the board and worth 30000 or more. Example: depth14 of 4 gives the cell
	 * three steps away.
	 */
	public byte collectNeighbourMoves(byte side, Square[][] board, byte currentX,
			byte currentY, byte[][] moves) {
		
		byte unit = 0;
		
		Line manLine;
		Line computerLine;
		for (byte i = 0; i < 4; i++) {
			manLine = board[currentX][currentY].spokes[i];
			computerLine = board[currentX][currentY].spokes[Square.opposite(i)];
			if (board[currentX][currentY].isAtLeastFive(i)) {
				moves[unit][0] = (byte) (currentX + ((manLine.depth14 / 2) + 1)
						* Square.deltaX(i));
				moves[unit][1] = (byte) (currentY + ((manLine.depth14 / 2) + 1)
						* Square.deltaY(i));
				if (!isOffBoard(moves[unit][0], moves[unit][1])
					&& board[moves[unit][0]][moves[unit][1]].total >= scoreTable[LEVEL_15])
					unit++;
				moves[unit][0] = (byte) (currentX + ((computerLine.depth14 / 2) + 1)
						* Square.deltaX(i + 4));
				moves[unit][1] = (byte) (currentY + ((computerLine.depth14 / 2) + 1)
						* Square.deltaY(i + 4));
				if (!isOffBoard(moves[unit][0], moves[unit][1])
					&& board[moves[unit][0]][moves[unit][1]].total >= scoreTable[LEVEL_15])
					unit++;
			}
		}
		return unit;
	}

	/**
	 * True when at least two of the open lines through (x,y) that hold three but below five each
	 * lead to a forced win after a trial stone at (x,y); with fewer than two such lines it returns
	 * false without placing anything.
	 */
	private boolean isDoubleThree(byte level, byte side, byte x, byte y,
			Square[][] board) {
		if(level <= 0)
			return false;
		byte capacity = 0;
		byte indexes[] = new byte[4];
		for(byte i=0; i<4; i++) {
			if(board[x][y].isOpenLine(i)
					&& board[x][y].isAtLeastThree(i)
					&& board[x][y].isBelowFive(i))
				indexes[capacity++] = i;
		}
		if(capacity <= 1)
			return false;
		PositionRecord[][] sourceMove = new PositionRecord[8][6];
		PositionRecord[][] targetMove = new PositionRecord[8][6];
		byte counter = 0;
		saveBoardState(x, y, side, sourceMove, targetMove);
		for(byte i=0; i<capacity; i++) {
			if(canWinAttack(level, side, indexes[i], x, y, board)) 
				counter++;
			// Stops counting at two wins; the undo below still runs.
			if(counter >= 2)
				break;
		}
		undoPlacement(x, y, sourceMove, targetMove);
		if(counter >= 2)
			return true;
		return false;
	}
	
	// The sign of currentX / currentY selects the kind of search.
	public byte collectMovesFrom(byte side, byte from, Square[][] path,
			byte currentX, byte currentY, byte[][] moves) {
		// Three ways to find points on line from: method 1 for positive coordinates, 2 when x is
		// negative, 3 when y is negative (3 wins when both are); zero coordinates keep method 1. A
		// point with a negated x, as collectFoulMoves stores them, selects method 2, and one with
		// a negated y from collectDoubleAttackMoves selects method 3.
		byte unit = 0;
		int method = 1;
		if(currentX > 0 && currentY > 0)
			method = 1;
		if(currentX < 0)
			method = 2;
		if(currentY < 0)
			method = 3;
		
		byte x = (byte) Math.abs(currentX);
		byte y = (byte) Math.abs(currentY);
		switch(method) {
		case 1: {
			// Method 1 needs an open three (threshold 3500) or at least five (30000) on the line
			// and keeps up to four points: depth14/2+1 steps along each spoke and, where depth15
			// differs from depth14, altDepth() steps, each only if isThreatPoint passes with that
			// threshold.
			int min = -1;
			if(path[x][y].isOpenLine(from)
					&& path[x][y].isAtLeastThree(from))
				min = scoreTable[LEVEL_9];
			if(path[x][y].isAtLeastFive(from))
				min = scoreTable[LEVEL_15];
			
			if(min < 0)
				return 0;
			
			Line line = path[x][y].spokes[from];
			Line pendingLine = path[x][y].spokes[Square.opposite(from)];
			
			moves[unit][0] = (byte) (x + ((line.depth14 / 2) + 1)
					* Square.deltaX(from));
			moves[unit][1] = (byte) (y + ((line.depth14 / 2) + 1)
					* Square.deltaY(from));
			if(!isOffBoard(moves[unit][0], moves[unit][1])
				&& isThreatPoint(side, moves[unit][0], moves[unit][1], path, min))
				unit++;
			if (line.depth15 != line.depth14) {
				moves[unit][0] = (byte) (x + line.altDepth()
						* Square.deltaX(from));
				moves[unit][1] = (byte) (y + line.altDepth()
						* Square.deltaY(from));
				if(!isOffBoard(moves[unit][0], moves[unit][1])
					&& isThreatPoint(side, moves[unit][0], moves[unit][1], path, min))
					unit++;
			}
			moves[unit][0] = (byte) (x + ((pendingLine.depth14 / 2) + 1)
					* Square.deltaX(from + 4));
			moves[unit][1] = (byte) (y + ((pendingLine.depth14 / 2) + 1)
					* Square.deltaY(from + 4));
			if(!isOffBoard(moves[unit][0], moves[unit][1])
				&& isThreatPoint(side, moves[unit][0], moves[unit][1], path, min))
				unit++;
			if (pendingLine.depth15 != pendingLine.depth14) {
				moves[unit][0] = (byte) (x + pendingLine.altDepth()
						* Square.deltaX(from + 4));
				moves[unit][1] = (byte) (y + pendingLine.altDepth()
						* Square.deltaY(from + 4));
				if(!isOffBoard(moves[unit][0], moves[unit][1])
					&& isThreatPoint(side, moves[unit][0], moves[unit][1], path, min))
					unit++;
			}
			break;
		}
		case 2: {
			// Method 2 tests line fourIndex(from) but walks spokes from and opposite(from), up to
			// four cells each, stopping at an opponent stone or once two empty stage-1 cells were
			// taken on that side.
			if(!path[x][y].isAtLeastOne(Square.fourIndex(from)))
				return 0;
			
			byte i2 = from;
			for (byte i0 = 0; i0 < 2; i0++) {
				byte counter1 = 0;
				byte deltaX = Square.deltaX(i2);
				byte deltaY = Square.deltaY(i2);
				byte rx = x;
				byte ry = y;
				for (byte i = 1; i < 5; i++) {
					rx += deltaX;
					ry += deltaY;
					if (path[rx][ry].total == getOpponentSide(side) || counter1 >= 2)
						break;
					if (path[rx][ry].isEmpty() && path[rx][ry].reachedStage1()) {
						moves[unit][0] = rx;
						moves[unit][1] = ry;
						unit++;
						counter1++;
					}
				}
				i2 = Square.opposite(from);
			}
			break;
		}
		case 3: {
			// Method 3 walks up to three cells per spoke, taking empty cells whose line from holds
			// three, at most two per side; if none of them reached stage 1 the whole result is
			// dropped to 0.
			if(!path[x][y].isAtLeastOne(from))
				return 0;
		
			byte i2 = from;
			int hasvalue = 0;
			for (byte i0 = 0; i0 < 2; i0++) {
				byte counter1 = 0;
				byte deltaX = Square.deltaX(i2);
				byte deltaY = Square.deltaY(i2);
				byte rx = x;
				byte ry = y;
				for (byte i = 1; i < 4; i++) {
					rx += deltaX;
					ry += deltaY;
					if (path[rx][ry].total == getOpponentSide(side))
						break;
					if (path[rx][ry].isEmpty() && path[rx][ry].isAtLeastThree(from)) {
						if(path[rx][ry].reachedStage1())
							hasvalue = 1;
						moves[unit][0] = rx;
						moves[unit][1] = ry;
						unit++;
						counter1++;
					}
					if (counter1 >= 2)
						break;
				}
				i2 = Square.opposite(from);
			}
			if(hasvalue == 0)
				unit = 0;
			break;
		}
		default:
			break;
		}
		return unit;
	}

	/**
	 * Extends side's lines on its own board after a stone at (x,y). Each of the eight directions
	 * walks up to four cells, stopping at an opponent stone or the border; own stones are passed
	 * over, and every other cell is saved in previousMove[index][step] before its spoke d changes.
	 * The first empty cell merges the placed cell's spoke d depths, the second gets only a new
	 * depth15, and the third may be marked in fourStates; the walk ends there.
	 */
	void applyStoneMove(byte x, byte y, Square[][] path, byte side,
			PositionRecord[][] previousMove) {
		byte opponentSide = getOpponentSide(side);
		
		// Slot [0][0] holds only the placed cell's former total, which restoreCells puts back
		// first.
		previousMove[0][0] = new PositionRecord();
		previousMove[0][0].count = path[x][y].total;
		path[x][y].total = side;
		for (byte index = 0; index < 8; index++) {
			byte di = 0;
			Line me = path[x][y].spokes[Square.oppositeMod8(index)];
			byte deltaX = Square.deltaX(index);
			byte deltaY = Square.deltaY(index);
			byte rx = x;
			byte ry = y;
			byte d = Square.oppositeMod8(index);
			byte of = Square.fourIndex(index);
			for(byte index1=1; index1<5; index1++) { 
				rx += deltaX;
				ry += deltaY;
				if(path[rx][ry].total == opponentSide)
					break;
				if(path[rx][ry].total >= 0) {
					previousMove[index][index1] = new PositionRecord();
					previousMove[index][index1].depth16 = path[rx][ry].spokes[d].depth16;
					previousMove[index][index1].depth15 = path[rx][ry].spokes[d].depth15;
					previousMove[index][index1].depth14 = path[rx][ry].spokes[d].depth14;
					previousMove[index][index1].flagA = path[rx][ry].fourStates[of];
					previousMove[index][index1].flagB = path[rx][ry].fourPending[of];
					previousMove[index][index1].count = path[rx][ry].total;
					previousMove[index][index1].shortCount = path[rx][ry].totals[of];
				
					Line pathPtr = path[rx][ry].spokes[d];
					
					// Worked depth15 for the second empty cell: at step 2 with a placed depth14 of
					// 2 it is 2*2-3+2 = 3; anything above 5 is capped at 5.
					if(di <= 1) {
						if(di == 0) {
							// For the first empty cell depth14 grows by the placed cell's depth14
							// plus 2, e.g. 0 becomes 4 when the placed cell holds 2; the di term
							// is 0 here.
							pathPtr.depth14 = (byte)(pathPtr.depth14 + me.depth14 + 2 - di);	
						}
						byte c5;
						if(di == 0)
							c5 = (byte)Math.max(Square.normalize(index1 * 2 + me.depth15), Square.normalize(index1 * 2 + me.depth14));
						else {
							c5 = (byte)(index1 * 2 - 3 + me.depth14);
							if(c5 > 5)
								c5 = 5;
						}
						
						pathPtr.depth15 = c5;
						path[rx][ry].updateDirection(index, rx, ry, false, false);
					} else if(Square.lowNibble(path[rx][ry].fourStates[of]) < 2 && !path[rx][ry].isDeadLine(of)) {
						// 17 is above 16, so countCellFeatures counts this line as a capture.
						path[rx][ry].fourStates[of] = 17;
						path[rx][ry].updateTotal();
					}
					di++;
				}
				if(di >= 3)
					break;
			}
		}
	}
	
	/**
	 * Unlike collectNeighbourMoves, every line is used and any empty on-board point at the spoke
	 * distances qualifies with no score test; results are sorted by the side's totals, and moves
	 * needs room for 16.
	 */
	public byte collectEscapeMoves(byte side, Square[][] path,
			byte currentX, byte currentY, byte[][] moves) {	
		byte capacity = 0;
		Line firstPtr;
		Line secondPtr;
		for (byte i = 0; i < 4; i++) {
			firstPtr = path[currentX][currentY].spokes[i];
			secondPtr = path[currentX][currentY].spokes[Square.opposite(i)];
			moves[capacity][0] = (byte) (currentX + ((firstPtr.depth14 / 2) + 1)
					* Square.deltaX(i));
			moves[capacity][1] = (byte) (currentY + ((firstPtr.depth14 / 2) + 1)
					* Square.deltaY(i));
			if (path[moves[capacity][0]][moves[capacity][1]].isEmpty()
					&& !isOffBoard(moves[capacity][0],
							moves[capacity][1]))
				capacity++;
			if (firstPtr.depth15 != firstPtr.depth14) {
				moves[capacity][0] = (byte) (currentX + firstPtr
						.altDepth() * Square.deltaX(i));
				moves[capacity][1] = (byte) (currentY + firstPtr
						.altDepth() * Square.deltaY(i));
				if(!isOffBoard(moves[capacity][0],moves[capacity][1])
					&& path[moves[capacity][0]][moves[capacity][1]].isEmpty())
					capacity++;
			}
			moves[capacity][0] = (byte) (currentX + ((secondPtr.depth14 / 2) + 1)
					* Square.deltaX(i + 4));
			moves[capacity][1] = (byte) (currentY + ((secondPtr.depth14 / 2) + 1)
					* Square.deltaY(i + 4));
			if(path[moves[capacity][0]][moves[capacity][1]].isEmpty()
				&& !isOffBoard(moves[capacity][0],moves[capacity][1]))
				capacity++;
			if(secondPtr.depth15 != secondPtr.depth14) {
				moves[capacity][0] = (byte) (currentX + secondPtr.altDepth()
						* Square.deltaX(i + 4));
				moves[capacity][1] = (byte) (currentY + secondPtr.altDepth()
						* Square.deltaY(i + 4));
				if(!isOffBoard(moves[capacity][0], moves[capacity][1])
					&& path[moves[capacity][0]][moves[capacity][1]].isEmpty())
					capacity++;
			}
		}
		if(capacity > 0) sortPointsByValue(moves, capacity, side);
		return capacity;
	}
	
	/**
	 * True when one line is a double four by itself, or two or more lines each make a four.
	 */
	private boolean isDoubleFour(byte side, byte x, byte y, Square[][] board) {
		byte counter = 0;
		for (byte index = 0; index < 4; index++) {
			if (board[x][y].isDoubleFourInLine(index))
				return true;
			if (board[x][y].makesFour(x, y, index)) {
				counter++;
			}
		}
		if (counter >= 2)
			return true;
		return false;
	}

	/**
	 * Cuts the opponent's lines on its board after side's stone at (x,y). Each direction walks up
	 * to five cells and stops at a stone of side or the border, which carries side's marker on
	 * this board; the board owner's stones are passed over. Every other cell is saved, then spoke
	 * d gets setDepth(step), and the first such cell also has depth15 pulled back to depth14,
	 * reported to updateDirection by passing false.
	 */
	void applyBlockingStone(byte x, byte y, Square[][] path, byte side,
			PositionRecord[][] previousMove) {
		boolean positiveFlag = true;
		byte rx;
		byte ry;
		byte d;
		byte of;
		byte deltaX;
		byte deltaY;
		
		previousMove[0][0] = new PositionRecord();
		previousMove[0][0].count = path[x][y].total;
		path[x][y].total = side;
		for (byte index = 0; index < 8; index++) {
			byte i3 = 0;
			d = Square.oppositeMod8(index);
			of = Square.fourIndex(index);
			deltaX = Square.deltaX(index);
			deltaY = Square.deltaY(index);
			rx = x;
			ry = y;

			for(byte index1=1; index1<6; index1++) { 
				rx += deltaX;
				ry += deltaY;
				if(path[rx][ry].total == side)
					break;
				if(path[rx][ry].total >= 0) {					
					previousMove[index][index1] = new PositionRecord();
					previousMove[index][index1].depth16 = path[rx][ry].spokes[d].depth16;
					previousMove[index][index1].depth15 = path[rx][ry].spokes[d].depth15;
					previousMove[index][index1].depth14 = path[rx][ry].spokes[d].depth14;
					previousMove[index][index1].flagA = path[rx][ry].fourStates[of];
					previousMove[index][index1].flagB = path[rx][ry].fourPending[of];
					previousMove[index][index1].count = path[rx][ry].total;
					previousMove[index][index1].shortCount = path[rx][ry].totals[of];
					Line pathPtr = path[rx][ry].spokes[d];
					positiveFlag = true;
					pathPtr.setDepth(index1);
					if(i3 == 0) {
						if(pathPtr.depth15 != pathPtr.depth14) {
							pathPtr.depth15 = pathPtr.depth14;
							positiveFlag = false;
						}
						i3++;
					}
					
					path[rx][ry].updateDirection(index, rx, ry, positiveFlag, true);
				} 	
			}
		}
	}
	
	
	/**
	 * Descending bubble sort on bestScores that moves each point with its score; only a strictly
	 * lower score moves back, so equal scores keep their order.
	 */
	public void sortByScore(byte[][] moves, int size, int[] bestScores) {
	
	       byte[] tempPoint = new byte[2];
	       
	       int tempScore;
	       for(int index=0; index < size; index++) {
	    	   for(int index1=0; index1<size-index-1;index1++) {
	    		   if(bestScores[index1] < bestScores[index1+1]) {
	    			   tempPoint[0] = moves[index1][0];
	    			   tempPoint[1] = moves[index1][1];
	    			   tempScore = bestScores[index1];
	    			   moves[index1][0] = moves[index1+1][0];
	    			   moves[index1][1] = moves[index1+1][1];
	    			   bestScores[index1] = bestScores[index1+1];
	    			   moves[index1+1][0] = tempPoint[0];
	    			   moves[index1+1][1] = tempPoint[1];
	    			   bestScores[index1+1] = tempScore;
	    		   }
	    	   }
	       }
	}

	Square getCell(byte x, byte y, byte side) {
		if(side == COMPUTER_SIDE)
			return computerBoard[x][y];
		else
			return manBoard[x][y];
	}

	public boolean isWinningPoint(byte x, byte y, Square[][] board) {
		if(board[x][y].total >= scoreTable[LEVEL_15])
			return true;
		return false;
	}

	public static byte getOpponentSide(byte side) {
		if(side == COMPUTER_SIDE)
			return MAN_SIDE;
		return COMPUTER_SIDE;
	}

	/**
	 * Walks the same eight directions up to five steps and stops at a stone of side; for manBoard
	 * that is COMPUTER_SIDE, where both apply methods also stopped on this board. Only non-null
	 * records are written back, each cleared once applied.
	 */
	private void restoreCells(byte x, byte y, PositionRecord[][] records,
			Square[][] board, byte side) {
		board[x][y].total = records[0][0].count;
		for (byte index = 0; index < 8; index++) {
			byte deltaX = Square.deltaX(index);
			byte deltaY = Square.deltaY(index);
			byte d = Square.oppositeMod8(index);
			byte of = Square.fourIndex(index);
			byte rx = x;
			byte ry = y;
			for (byte step = 1; step < 6; step++) {
				rx += deltaX;
				ry += deltaY;
				if (board[rx][ry].total == side)
					break;
				if (records[index][step] != null) {
					board[rx][ry].spokes[d].depth16 = records[index][step].depth16;
					board[rx][ry].spokes[d].depth14 = records[index][step].depth14;
					board[rx][ry].spokes[d].depth15 = records[index][step].depth15;
					board[rx][ry].fourStates[of] = records[index][step].flagA;
					board[rx][ry].fourPending[of] = records[index][step].flagB;
					board[rx][ry].total = records[index][step].count;
					board[rx][ry].totals[of] = records[index][step].shortCount;
					records[index][step] = null;
				}
			}
		}
	}

	/**
	 * True when the cell reaches min and some line through it holds at least five with depth14 of
	 * 2 or more on either spoke.
	 */
	public boolean isThreatPoint(byte side, byte currentX,
			byte currentY, Square[][] path, int min) {
		if(path[currentX][currentY].total < min) return false;
		
		for (byte i = 0; i < 4; i++) {
			if(path[currentX][currentY].isAtLeastFive(i)
				&& (path[currentX][currentY].spokes[i].depth14 >= 2
					|| path[currentX][currentY].spokes[Square.opposite(i)].depth14 >= 2))
				return true;
		}
		return false;
	}

	/**
	 * Builds fresh PlayerState objects for both sides from the current boards and subtracts the
	 * opponent's score from the side's.
	 */
	int scoreDifference(byte side) {
		PlayerState ownState = new PlayerState(this, side);
		PlayerState opponentState = new PlayerState(this, getOpponentSide(side));
		return ownState.score() - opponentState.score();
	}

	// Collected points carry a negated x coordinate.
	public byte collectFoulMoves(byte side, byte targetSide, Square[][] board,
			byte[][] moves, PlayerState state, byte mode) {
		// Only the side that does not move first collects anything. For each point in state's
		// moves list at double stage 4, a trial stone is placed; in every direction whose line
		// holds at least one, empty cells that pass the mode test (stage 1 for captureModeA, high
		// state for captureModeB) are stored with x negated and without duplicates.
		if(movesFirst(side))
			return 0;
		byte count = 0;
		PositionRecord[][] sourceMove = new PositionRecord[8][6];
		PositionRecord[][] targetMove = new PositionRecord[8][6];
		for(CellNode node = state.moves; node.next != null;) {
			byte x = node.next.x;
			byte y = node.next.y;
			node = node.next;
			if(!board[x][y].reachedDoubleStage4())
				continue;
			saveBoardState(x, y, side, sourceMove, targetMove);
			for(byte index=0; index<8; index++) {
				if(board[x][y].isAtLeastOne(Square.fourIndex(index))) {
					byte unit = 0;
					byte dx = Square.deltaX(index);
					byte dy = Square.deltaY(index);
					byte rx = x;
					byte ry = y;
					for(byte i=1; i<5; i++) {
						rx += dx;
						ry += dy;
						// unit counts every visited cell, not just empty ones, so only steps 1 and
						// 2 are examined: the third pass breaks with unit at 2.
						if(board[rx][ry].total == targetSide || unit >= 2)
							break;
						unit++;
						if(board[rx][ry].isEmpty()
								&& (mode == captureModeA && board[rx][ry].reachedStage1()
									|| mode == captureModeB && board[rx][ry].hasHighState())
								&& !AppUtil.containsPoint((byte)(0 - rx), ry, moves, count)) {
							moves[count][0] = (byte)(0 - rx);
							moves[count][1] = ry;
							count++;
						}
					}
				}
			}
			undoPlacement(x, y, sourceMove, targetMove);
		}
		return count;
	}

	/**
	 * True when scanBoard's best opponent cell (score1) reaches 30000.
	 */
	public boolean opponentCanWin(Candidate result) {
		if(result.score1 >= 100 * shortWeights[LEVEL_15])
			return true;
		return false;
	}

	/**
	 * Never stops at a stone: each of the five steps per direction gets a record, and the centre
	 * is recorded once under direction 0. Off-board positions get a record with default fields,
	 * which restoreAllCells skips.
	 */
	private void snapshotCells(byte x, byte y, PositionRecord[][] records,
			Square[][] board, byte side) {
		for (byte index = 0; index < 8; index++) {
			byte deltaX = Square.deltaX(index);
			byte deltaY = Square.deltaY(index);
			byte d = Square.oppositeMod8(index);
			byte of = Square.fourIndex(index);
			byte rx = x;
			byte ry = y;
			for (byte step = 0; step < 6; step++) {
				if (index == 0 || step != 0) {
					if (step > 0) {
						rx += deltaX;
						ry += deltaY;
					}
					records[index][step] = new PositionRecord();
					if (!isOffBoard(rx, ry)) {
						records[index][step].depth16 = board[rx][ry].spokes[d].depth16;
						records[index][step].depth15 = board[rx][ry].spokes[d].depth15;
						records[index][step].depth14 = board[rx][ry].spokes[d].depth14;
						records[index][step].flagA = board[rx][ry].fourStates[of];
						records[index][step].flagB = board[rx][ry].fourPending[of];
						records[index][step].count = board[rx][ry].total;
						records[index][step].shortCount = board[rx][ry].totals[of];
					}
				}
			}
		}
	}

	public int getWinThreshold() {
		return scoreTable[LEVEL_16];
	}

	/**
	 * Any side value other than MAN_SIDE is treated as the computer.
	 */
	public boolean movesFirst(int side) {
		if(side == MAN_SIDE) {
			if(manFirst)
				return true;
			return false;
		}
		if(manFirst)
			return false;
		return true;
	}

	/**
	 * Builds both grids including the border ring, seeds each cell's total and spoke depths from
	 * its distances to the edges, and starts each line's fourStates.
	 */
	GameBoard(GameController view, byte boardSize, byte difficulty, byte attackRule) {
		this.view = view;
		this.boardSize = boardSize;
		this.difficulty = difficulty;
		this.attackRule = attackRule;
		manBoard = new Square[17][17];
		computerBoard = new Square[17][17];
		for (byte x = 0; x < this.boardSize + 2; x++) {
			for (byte y = 0; y < this.boardSize + 2; y++) {
				manBoard[x][y] = new Square(this, MAN_SIDE, x, y, manBoard);
				computerBoard[x][y] = new Square(this, COMPUTER_SIDE, x, y, computerBoard);
				computerBoard[x][y].color = null;
				manBoard[x][y].color = null;
				manBoard[x][y].total = computerBoard[x][y].total = 2 + this.boardSize
						- Math.abs((this.boardSize + 1) / 2 - x)
						- Math.abs((this.boardSize + 1) / 2 - y);
				// Total becomes the smaller edge distance times 10 plus the larger, distances
				// counting from 0 at the first playable row. On a 15 board the centre (8,8) gets
				// 7*10+7 = 77, (1,8) gets 0*10+7 = 7 and a corner 0.
				manBoard[x][y].total = computerBoard[x][y].total = Math.min(Math.min(x - 1, this.boardSize - x),
						Math.min(y - 1, this.boardSize - y)) * 10
						+ Math.max(Math.min(x - 1, this.boardSize - x), Math.min(y - 1, this.boardSize - y));
				for (byte d = 0; d < 8; d++) {
					computerBoard[x][y].spokes[d].depth15 = 0;
					computerBoard[x][y].spokes[d].depth16 = 0;
					computerBoard[x][y].spokes[d].depth14 = 0;
					manBoard[x][y].spokes[d].depth15 = 0;
					manBoard[x][y].spokes[d].depth14 = 0;
				}
				// Each spoke starts at the distance to the border in its direction, diagonals
				// taking the nearer of the two axes.
				manBoard[x][y].spokes[0].setDepth(this.boardSize + 1 - x);
				manBoard[x][y].spokes[4].setDepth(x);
				manBoard[x][y].spokes[2].setDepth(y);
				manBoard[x][y].spokes[6].setDepth(this.boardSize + 1 - y);
				manBoard[x][y].spokes[3].setDepth(Math.min(x, y));
				manBoard[x][y].spokes[1].setDepth(Math.min(this.boardSize + 1 - x, y));
				manBoard[x][y].spokes[5].setDepth(Math.min(this.boardSize + 1 - y, x));
				manBoard[x][y].spokes[7].setDepth(Math.min(this.boardSize + 1 - y, this.boardSize + 1 - x));
				computerBoard[x][y].spokes[0].setDepth(this.boardSize + 1 - x);
				computerBoard[x][y].spokes[4].setDepth(x);
				computerBoard[x][y].spokes[2].setDepth(y);
				computerBoard[x][y].spokes[6].setDepth(this.boardSize + 1 - y);
				computerBoard[x][y].spokes[3].setDepth(Math.min(x, y));
				computerBoard[x][y].spokes[1].setDepth(Math.min(this.boardSize + 1 - x, y));
				computerBoard[x][y].spokes[5].setDepth(Math.min(this.boardSize + 1 - y, x));
				computerBoard[x][y].spokes[7].setDepth(Math.min(this.boardSize + 1 - y, this.boardSize + 1 - x));
				// fourStates and fourPending start at 15 when the two opposite spokes' depth16 add
				// up to 5 or less, else 16.
				for (byte d = 0; d < 4; d++) {
					if (manBoard[x][y].spokes[d].depth16 + manBoard[x][y].spokes[Square.opposite(d)].depth16 <= 5) {
						manBoard[x][y].fourPending[d] = 15;
						manBoard[x][y].fourStates[d] = 15;
					} else {
						manBoard[x][y].fourPending[d] = 16;
						manBoard[x][y].fourStates[d] = 16;
					}
					if (computerBoard[x][y].spokes[d].depth16 + computerBoard[x][y].spokes[Square.opposite(d)].depth16 <= 5) {
						computerBoard[x][y].fourPending[d] = 15;
						computerBoard[x][y].fourStates[d] = 15;
					} else {
						computerBoard[x][y].fourPending[d] = 16;
						computerBoard[x][y].fourStates[d] = 16;
					}
				}
			}
		}
		// Border cells belong to the opposite side on each board.
		for (byte b = 0; b < this.boardSize + 2; b++) {
			manBoard[0][b].total = COMPUTER_SIDE;
			manBoard[b][0].total = COMPUTER_SIDE;
			manBoard[this.boardSize + 1][this.boardSize + 1 - b].total = COMPUTER_SIDE;
			manBoard[this.boardSize + 1 - b][this.boardSize + 1].total = COMPUTER_SIDE;
			computerBoard[0][b].total = MAN_SIDE;
			computerBoard[b][0].total = MAN_SIDE;
			computerBoard[this.boardSize + 1][this.boardSize + 1 - b].total = MAN_SIDE;
			computerBoard[this.boardSize + 1 - b][this.boardSize + 1].total = MAN_SIDE;
		}
	}

	/**
	 * Places side's stone on both boards, filling the records that undoPlacement needs; a value
	 * that is neither marker places nothing.
	 */
	public void saveBoardState(byte x, byte y, byte side,
			PositionRecord[][] sourceMove, PositionRecord[][] targetMove) {
		if(side == MAN_SIDE)
			placeManStone(x, y, sourceMove, targetMove);
		if(side == COMPUTER_SIDE)
			placeComputerStone(x, y, sourceMove, targetMove);
	}

	/**
	 * Writes back every on-board record from snapshotCells regardless of stones and leaves the
	 * records in place, so one snapshot can be restored more than once.
	 */
	private void restoreAllCells(byte x, byte y, PositionRecord[][] records,
			Square[][] board, byte side) {
		for (byte index = 0; index < 8; index++) {
			byte deltaX = Square.deltaX(index);
			byte deltaY = Square.deltaY(index);
			byte d = Square.oppositeMod8(index);
			byte of = Square.fourIndex(index);
			byte rx = x;
			byte ry = y;
			for (byte step = 0; step < 6; step++) {
				if (step > 0) {
					rx += deltaX;
					ry += deltaY;
				}
				if ((index == 0 || step != 0) && !isOffBoard(rx, ry)) {
					board[rx][ry].spokes[d].depth14 = records[index][step].depth14;
					board[rx][ry].spokes[d].depth16 = records[index][step].depth16;
					board[rx][ry].spokes[d].depth15 = records[index][step].depth15;
					board[rx][ry].fourStates[of] = records[index][step].flagA;
					board[rx][ry].fourPending[of] = records[index][step].flagB;
					board[rx][ry].total = records[index][step].count;
					board[rx][ry].totals[of] = records[index][step].shortCount;
				}
			}
		}
	}

	public void restoreSnapshot(byte x, byte y, PositionRecord[][] sourceMove,
			PositionRecord[][] targetMove) {
		restoreAllCells(x, y, sourceMove, manBoard, COMPUTER_SIDE);
		restoreAllCells(x, y, targetMove, computerBoard, MAN_SIDE);
	}

	/**
	 * Scans each playable cell except excluded and fills a Candidate: score2/row2/col2 for side's
	 * best cell where both boards evaluate to 0, score1/row1/col1 for the opponent's best,
	 * row3/col3 for a point strong on both boards, row5/col5 for side's multi-line point and
	 * row4/col4 for the opponent's. Cells are compared mainly by total/100, the hundreds band.
	 */
	public Candidate scanBoard(byte side, Square[][] board, Square[][] targetBoard, Move excluded) {
		CellStats stats = new CellStats();
		CellStats targetStats = new CellStats();
		// Copies per cell are needed because stats and targetStats are refilled for every cell,
		// while tie-breaks read the stored stats of the current best row3 cell.
		CellStats[][] statsGrid = new CellStats[17][17];
		CellStats[][] targetStatsGrid = new CellStats[17][17];
		Candidate result = new Candidate();
		for (byte x = 1; x < boardSize + 1; x++) {
			for (byte y = 1; y < boardSize + 1; y++) {
				if (x != excluded.x || y != excluded.y) {
					if (board[x][y].evaluate() == 0 && targetBoard[x][y].evaluate() == 0) {
						if (board[x][y].total / 100 > result.score2 / 100) {
							result.score2 = board[x][y].total;
							result.row2 = x;
							result.col2 = y;
						}
						int ownLevel = board[x][y].total / 100;
						if (ownLevel == result.score2 / 100 && ownLevel >= 0) {
							// Within the same band the opponent's value here decides: if it is
							// below 2600 and either at most 0 or not in a lower band than at the
							// best, the cell wins only with a higher own total and an equal,
							// non-negative opponent band; a lower opponent band, or an opponent
							// value of 2600 or more, replaces the best outright.
							if (result.row2 >= 0 && targetBoard[x][y].total < 100 * shortWeights[LEVEL_8]) {
								if (result.row2 >= 0 && (targetBoard[x][y].total <= 0
										|| targetBoard[x][y].total / 100 >= targetBoard[result.row2][result.col2].total / 100)) {
									int targetLevel;
									if (result.row2 < 0 || board[x][y].total > board[result.row2][result.col2].total
											&& (targetLevel = targetBoard[x][y].total / 100)
												== targetBoard[result.row2][result.col2].total / 100
											&& targetLevel >= 0) {
										result.score2 = board[x][y].total;
										result.row2 = x;
										result.col2 = y;
									}
								} else {
									result.score2 = board[x][y].total;
									result.row2 = x;
									result.col2 = y;
								}
							} else {
								result.score2 = board[x][y].total;
								result.row2 = x;
								result.col2 = y;
							}
						}
					}
					if (targetBoard[x][y].evaluate() == 0) {
						if (targetBoard[x][y].total / 100 > result.score1 / 100) {
							result.score1 = targetBoard[x][y].total;
							result.row1 = x;
							result.col1 = y;
						}
						int opponentLevel = targetBoard[x][y].total / 100;
						if (opponentLevel == result.score1 / 100 && opponentLevel >= 0) {
							// Within a band, if side's own value here is no higher than at the
							// best or below 801, the cell wins only when the best's own value is
							// below 801 and the opponent total here is higher; otherwise it
							// replaces the best.
							if (result.row1 >= 0
									&& (board[x][y].total <= board[result.row1][result.col1].total
										|| board[x][y].total < 1 + 100 * shortWeights[LEVEL_4])) {
								if (board[result.row1][result.col1].total < 1 + 100 * shortWeights[LEVEL_4]
										&& targetBoard[x][y].total > targetBoard[result.row1][result.col1].total) {
									result.score1 = targetBoard[x][y].total;
									result.row1 = x;
									result.col1 = y;
								}
							} else {
								result.score1 = targetBoard[x][y].total;
								result.row1 = x;
								result.col1 = y;
							}
						}
						countCellFeatures(x, y, stats, board);
						countCellFeatures(x, y, targetStats, targetBoard);
						statsGrid[x][y] = stats.copy();
						targetStatsGrid[x][y] = targetStats.copy();
						// A shared point needs two open lines, four threats and one capture on
						// both boards; the highest capture sum wins, then the higher value sum,
						// then the higher opponent total.
						if (stats.openLines >= 2 && stats.threatCount >= 4 && stats.captureCount >= 1
								&& targetStats.openLines >= 2 && targetStats.threatCount >= 4
								&& targetStats.captureCount >= 1) {
							result.found3 = true;
							if (stats.captureCount + targetStats.captureCount > result.score3) {
								result.score3 = stats.captureCount + targetStats.captureCount;
								result.row3 = x;
								result.col3 = y;
							}
							if (stats.captureCount + targetStats.captureCount == result.score3) {
								if (stats.value + targetStats.value > statsGrid[result.row3][result.col3].value
										+ targetStatsGrid[result.row3][result.col3].value) {
									result.score3 = stats.captureCount + targetStats.captureCount;
									result.row3 = x;
									result.col3 = y;
								} else if (stats.value + targetStats.value
										== statsGrid[result.row3][result.col3].value
											+ targetStatsGrid[result.row3][result.col3].value
										&& targetBoard[x][y].total > targetBoard[result.row3][result.col3].total) {
									result.score3 = stats.captureCount + targetStats.captureCount;
									result.row3 = x;
									result.col3 = y;
								}
							}
						}
						if (stats.openLines >= 3 && (stats.threatCount >= 4 || stats.value >= 2)) {
							result.found1 = true;
							int limit = 6;
							int bonus;
							// A bonus applies when total reaches 2600, some spoke has non-zero
							// depth14 and bonusCount is 6 or more: bonus = bonusCount - 5, each
							// step worth 100000. Example: total 3000 with bonusCount 8 scores 3000
							// + 3*100000 = 303000.
							if (board[x][y].total >= scoreTable[LEVEL_8] && (board[x][y].spokes[0].depth14 != 0
									|| board[x][y].spokes[1].depth14 != 0 || board[x][y].spokes[2].depth14 != 0
									|| board[x][y].spokes[3].depth14 != 0 || board[x][y].spokes[4].depth14 != 0
									|| board[x][y].spokes[5].depth14 != 0 || board[x][y].spokes[6].depth14 != 0
									|| board[x][y].spokes[7].depth14 != 0) && stats.bonusCount >= limit) {
								bonus = stats.bonusCount - limit + 1;
							} else {
								bonus = 0;
							}
							int score = board[x][y].total + 100000 * bonus;
							if (score > result.score5) {
								result.score5 = score;
								result.row5 = x;
								result.col5 = y;
							}
						}
						if (targetStats.openLines >= 3 && (targetStats.threatCount >= 4 || targetStats.value >= 2)) {
							result.found2 = true;
							// The >= lets the last of several equal opponent totals win.
							if (targetBoard[x][y].total >= result.score4) {
								result.score4 = targetBoard[x][y].total;
								result.row4 = x;
								result.col4 = y;
							}
						}
					}
				}
			}
		}
		return result;
	}

	public static String sideName(byte side) {
		if(side == MAN_SIDE)
			return "MAN";
		if(side == COMPUTER_SIDE)
			return "COMPUTER";
		return "UNKNOWN";
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
		Logger.info("set demo " + this.demo);
		if(this.demo) {
			Logger.info("Demo is TRUE->" + this.demo);
		}
	}

	/**
	 * True when scanBoard found a multi-line own point scoring at least 700.
	 */
	public boolean hasStrongOpen(Candidate result) {
		if(result.found1 && result.score5 >= 100 * shortWeights[LEVEL_2])
			return true;
		return false;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
		Logger.debug("set debug " + this.debug);
	}

	public boolean isDebug() {
		return debug;
	}

	Square getOpponentCell(byte x, byte y, byte side) {
		if(side == COMPUTER_SIDE)
			return manBoard[x][y];
		return computerBoard[x][y];
	}

	/**
	 * Same points as collectNeighbourMoves, but getFoulKind must also return 0, so fouls of the
	 * first side under attackRule 2 are left out.
	 */
	public byte collectSafeFourMoves(byte side, Square[][] board, byte currentX,
			byte currentY, byte[][] moves) {
		byte unit = 0;
		Line firstLine;
		Line secondLine;
		for (byte i = 0; i < 4; i++) {
			firstLine = board[currentX][currentY].spokes[i];
			secondLine = board[currentX][currentY].spokes[Square.opposite(i)];
			if (board[currentX][currentY].isAtLeastFive(i)) {
				moves[unit][0] = (byte) (currentX + ((firstLine.depth14 / 2) + 1)
						* Square.deltaX(i));
				moves[unit][1] = (byte) (currentY + ((firstLine.depth14 / 2) + 1)
						* Square.deltaY(i));
				if (!isOffBoard(moves[unit][0], moves[unit][1])
					&& board[moves[unit][0]][moves[unit][1]].total >= scoreTable[LEVEL_15]
					&& getFoulKind(side, moves[unit][0], moves[unit][1], board) == 0)
					unit++;
				moves[unit][0] = (byte) (currentX + ((secondLine.depth14 / 2) + 1)
						* Square.deltaX(i + 4));
				moves[unit][1] = (byte) (currentY + ((secondLine.depth14 / 2) + 1)
						* Square.deltaY(i + 4));
				if (!isOffBoard(moves[unit][0], moves[unit][1])
					&& board[moves[unit][0]][moves[unit][1]].total >= scoreTable[LEVEL_15]
					&& getFoulKind(side, moves[unit][0], moves[unit][1], board) == 0)
					unit++;
			}
		}
		return unit;
	}

	/**
	 * The returned kind means 3 for a strong point (overline) at a five-level point, 1 for blocked
	 * (double four), 2 for a double capture (double three), and 0 for none; a point that makes an
	 * exact five is never a foul. It only applies under attackRule 2 and only to the moving side.
	 */
	protected byte getFoulKind(byte side, byte x, byte y, Square[][] board) {
		if(attackRule != 2)
			return 0;
		if(!movesFirst(side))
			return 0;
		if(!board[x][y].hasAtLeastThree())
			return 0;
		if(isWinningPoint(x, y, board)) {
			if(isOverline(side, x, y, board))
				return 3;
			return 0;
		}
		if(isDoubleFour(side, x, y, board))
			return 1;
		// Starts the double-three search at level 4, the same depth isValidAttack3Within uses.
		if(isDoubleThree((byte)4, side, x, y, board))
			return 2;
		return 0;
	}

	/**
	 * Object.clone copies fields shallowly, so the copy shares manBoard and computerBoard with
	 * this instance; a failed clone yields null.
	 */
	public GameBoard copy() {
		try {
			return (GameBoard) clone();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Mirrors placeManStone with the roles swapped; the records are discarded, so this overload
	 * cannot be undone.
	 */
	public void placeComputerStone(byte x, byte y) {
		PositionRecord[][] sourceMove = new PositionRecord[8][6];
		PositionRecord[][] targetMove = new PositionRecord[8][6];
		applyBlockingStone(x, y, manBoard, COMPUTER_SIDE, sourceMove);
		applyStoneMove(x, y, computerBoard, COMPUTER_SIDE, targetMove);
	}

	/**
	 * sourceMove still receives manBoard's records and targetMove computerBoard's, the order
	 * undoPlacement restores.
	 */
	public void placeComputerStone(byte x, byte y, PositionRecord[][] sourceMove,
			PositionRecord[][] targetMove) {
		applyBlockingStone(x, y, manBoard, COMPUTER_SIDE, sourceMove);
		applyStoneMove(x, y, computerBoard, COMPUTER_SIDE, targetMove);
		if(demo) {
			view.drawStone(x, y, BoardPanel.computerStoneColor);
			Logger.info("locate a computer stone");
			AppUtil.waitForKey();
		}
	}

	/**
	 * Counts the directions other than skip in which the empty cell (x,y) lies in a four-cell
	 * window with no position isOutside or holding an opponent stone, holding at least needed of
	 * side's stones and reaching two with safe empty spots added. Windows slide over offsets
	 * 3-shift down to -shift, e.g. shift 0 covers 3,2,1,0 and shift 3 covers 0,-1,-2,-3; offset 0
	 * is the cell itself and is skipped. Each direction counts at most once.
	 */
	byte countLinePatterns(int needed, byte x, byte y, byte skip, byte side, Square[][] board) {
		if(!board[x][y].isEmpty())
			return 0;
		byte count = 0;
		for (byte dir = 0; dir < 4; dir++) {
			if (dir != skip) {
				for (byte shift = 0; shift < 4; shift++) {
					int open = 1;
					byte stones = 0;
					for (byte k = 0; k < 4; k++) {
						byte offset = (byte) (3 - shift - k);
						if (offset != 0) {
							byte px = (byte) (x + Square.deltaX(dir) * offset);
							byte py = (byte) (y + Square.deltaY(dir) * offset);
							if (board[x][y].isOutside(px, py) || board[px][py].isAtTotal(getOpponentSide(side))) {
								open = 0;
								break;
							}
							if (board[px][py].isAtTotal(side))
								stones++;
						}
					}
					if (open != 0 && stones >= needed) {
						byte safe = 0;
						for (byte k = 0; k < 4; k++) {
							byte offset = (byte) (3 - shift - k);
							if (offset != 0) {
								byte px = (byte) (x + Square.deltaX(dir) * offset);
								byte py = (byte) (y + Square.deltaY(dir) * offset);
								if (board[px][py].isEmpty()) {
									if (isSafeSpot(px, py, board))
										safe++;
									// Counting stops once safe spots plus stones reach 2, e.g. one
									// stone needs just one safe spot.
									if (safe + stones >= 2)
										break;
								}
							}
						}
						if (safe + stones >= 2) {
							count++;
							break;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * True when scanBoard's best own cell (score2) reaches 30000.
	 */
	public boolean ownCanWin(Candidate result) {
		if(result.score2 >= 100 * shortWeights[LEVEL_15])
			return true;
		return false;
	}
	
	/**
	 * Per-cell line counts filled by countCellFeatures; every field is primitive, so copy gives an
	 * independent snapshot.
	 */
	private class CellStats implements Cloneable {
		
		 byte openLines;
		 byte captureCount;
		 byte threatCount;
		 byte bonusCount;
		 int value;
		
		public CellStats() {
		}
		
		public CellStats copy() {
			try {
				return (CellStats) clone();
			} catch (Exception e) {
				return null;
			}
		
		}
	}
}
