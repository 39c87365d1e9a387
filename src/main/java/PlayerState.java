/**
 * Keeps three lists of board points for one side, each a singly linked CellNode chain with an
 * empty head node and a byte count. moves holds points with a total of at least MIN_ATTACK_VALUE,
 * candidates those at or above minLevel, and flagged the moves whose cell evaluates nonzero, kept
 * only for the side that moves first. The board constructor fills the lists by scanning every
 * point; spreadFrom adds points along lines, pruneLists drops points whose totals fell, and score
 * turns the counts into one number. The copy constructors build their own list nodes but share the
 * cells arrays and board.
 */
class PlayerState {
    CellNode moves = new CellNode();
    byte moveCount = 0;
    CellNode candidates = new CellNode();
    byte candidateCount = 0;
    CellNode flagged = new CellNode();
    byte flaggedCount;
    GameBoard board;
    byte owner;
    Square[][] ownerCells;
    int minLevel;
    byte player;
    Square[][] cells;
    
    
    /**
     * Builds new nodes for every entry after the head, so pruning the copy leaves the source list
     * untouched.
     */
    CellNode copyList(CellNode src, byte size) {
	CellNode ret = new CellNode();
	CellNode now = ret;
	CellNode srcNow = src;
	while(srcNow.next != null) {
	    now.next = new CellNode(srcNow.next.x, srcNow.next.y);
	    srcNow = srcNow.next;
	    now = now.next;
	}
	return ret;
    }
    
    
    PlayerState(PlayerState state) {
	minLevel = state.minLevel;
	player = state.player;
	cells = state.cells;
	moves = copyList(state.moves, state.moveCount); 
	moveCount = state.moveCount;
	candidates = copyList(state.candidates, state.candidateCount); 
	candidateCount = state.candidateCount;
	flagged = copyList(state.flagged, state.flaggedCount); 
	flaggedCount = state.flaggedCount;
	owner = state.owner;
	ownerCells = state.ownerCells;
	board = state.board;
    }


    /**
     * Copies only the candidate list. moves and flagged keep their fresh empty heads with zero
     * counts, and owner and ownerCells stay at their defaults.
     */
    PlayerState(PlayerState state, boolean loseMoves) {
	minLevel = state.minLevel;
	player = state.player;
	cells = state.cells;
	candidates = copyList(state.candidates, state.candidateCount); 
	candidateCount = state.candidateCount;
	board = state.board;
    }
    
    PlayerState(GameBoard board, byte side) {
	this.board = board;
	this.player = side;
	this.cells = board.getBoardFor(player);
	this.minLevel = board.getAttackThreshold(player, (byte)0);
	// The owner is always the side that moves first, whichever side this state scores.
	if(board.movesFirst(player)) {
	    owner = player;
	} else {
	    owner = GameBoard.getOpponentSide(player);
	}
	ownerCells = board.getBoardFor(owner);
	flaggedCount = 0;
	candidateCount = 0;
	moveCount = 0;
	// Each point is visited once, so counting every add without checking addIfAbsent's result
	// creates no duplicates.
	for(byte x = 1; x < board.boardSize + 1; x++) {
	    for(byte y= 1; y < board.boardSize + 1; y++) {
		if(cells[x][y].total >= GameBoard.MIN_ATTACK_VALUE) {
		    addIfAbsent(x, y, moves);
		    moveCount++;
		}
		if(cells[x][y].total >= minLevel) {
		    addIfAbsent(x, y, candidates);
		    candidateCount++;
		}
	    }
	}
	rebuildFlagged();
    }
    
    /**
     * Works from the head node, so the first real entry can be unlinked too. The returned count of
     * survivors replaces the stored count.
     */
    private byte pruneList(CellNode start, byte size, int minSignificance) {
	byte count = 0;
	CellNode now = start;
	while(now.next != null) {
	    if(cells[now.next.x][now.next.y].total < minSignificance) {
		now.next = now.next.next;
	    } else {
		now = now.next;
		count++;
	    }
	}
	return count;
    }
    
    void dumpCandidates() {
	Logger.log("Dump SA4-------");
	CellNode now = candidates;
	while(now.next != null) {
	    Logger.log("dump:" + AppUtil.coordLabel(now.next.x, now.next.y));
	    now = now.next;
	}
    }
    
    
    int score() {
	return scoreWith(moveCount);
    }

    /**
     * With moveCount 6, candidateCount 2 and 3 significant moves, the score is 4 * 5 + 2 *
     * scoreBonus + 1 * 5 = 25 + 2 * scoreBonus. When this side is the owner, 40 is taken off for
     * each flagged move.
     */
    int scoreWith(int moveCount) {
	int significantMoves = 0;
	CellNode move = moves;
	while(move.next != null) {
	    if(cells[move.next.x][move.next.y].total > 
		GameBoard.scoreTable[2] + GameBoard.scoreTable[6]) {
		significantMoves++;
	    }
	    move = move.next;
	}
	int  score = (moveCount - candidateCount) * 5 + 
	       candidateCount * AppUtil.scoreBonus + 
	       (significantMoves - candidateCount) * 5;
	if(player == owner) score -= flaggedCount * 40;
	return score;
    }


    /**
     * Returns false for a side that does not move first, since flagged is only kept up to date for
     * that side.
     */
    public boolean isFlagged(byte x, byte y) {
	if(!board.movesFirst(player)) return false;
	CellNode now = flagged;
	while(now.next != null) {
	    if(now.next.x == x && now.next.y == y) {
		return true;
	    }
	    now = now.next;
	}
	return false;
    }

    /**
     * Appends at the tail and returns false on a duplicate, so callers raise the count only for a
     * real addition.
     */
    boolean addIfAbsent(byte i, byte j, CellNode start) {
	CellNode last = start;
	while(last.next != null) {
	    if(last.next.x == i && last.next.y == j) return false;
	    last = last.next;
	}
	last.next = new CellNode(i, j);
	return true;
    }

    void spreadFrom(byte i, byte j) {
	spreadFrom(i, j, false);
    }
    
    /**
     * Checks each of eight directions whose line passes isAtLeastOne on (i, j), walking up to four
     * steps. The walk stops at a point whose total equals the opponent's side value, or after
     * three points with a non-negative total; other negative totals are passed over without
     * counting. limit true adds to candidates only.
     */
    void spreadFrom(byte i, byte j, boolean limit) {
	byte adversary = GameBoard.getOpponentSide(player);
	if(cells[i][j].isQuiet()) return;
	for(byte d = 0; d < 8; d++) {
	    byte fourIndex = Square.fourIndex(d);
	    if(cells[i][j].isAtLeastOne(fourIndex)) {
		byte count = 0;
		byte xi = Square.deltaX(d);
		byte yj = Square.deltaY(d);
		byte xi0 = i;
		byte yj0 = j;
		for(byte k = 1; k < 5; k++) {
		    xi0 += xi;
		    yj0 += yj;
		    if(cells[xi0][yj0].total == adversary) break;
		    if(cells[xi0][yj0].total >= 0) {
			if(cells[xi0][yj0].isAtLeastFive(fourIndex) && 
			    cells[xi0][yj0].total >= minLevel) {
			    if(addIfAbsent(xi0, yj0, candidates)) {
				candidateCount++;
			    }
			}
			if(!limit && cells[xi0][yj0].isAtLeastThree(fourIndex) &&
			    cells[xi0][yj0].total >= GameBoard.MIN_ATTACK_VALUE) {
			    if(addIfAbsent(xi0, yj0, moves)) {
				moveCount++;
			    }
			}
			count++;
		    }
		    if(count >= 3) break;
		}
	    }
	}
    }
    
    void pruneLists() {
	pruneListsKeepMoves(false);
    }
    
    /**
     * keepMoves true leaves the moves list and its count as they are.
     */
    void pruneListsKeepMoves(boolean keepMoves) {
	candidateCount = pruneList(candidates, candidateCount, minLevel);
	if(!keepMoves) moveCount = pruneList(moves, moveCount, GameBoard.MIN_ATTACK_VALUE);
    }
    
    /**
     * Drops entries whose point on the owner's board evaluates nonzero, and resets flaggedCount to
     * the number that survive.
     */
    private void pruneFlagged() {
	if(!board.movesFirst(player)) return;
	CellNode now = flagged;
	byte count = 0;
	while(now.next != null) {
	    if(ownerCells[now.next.x][now.next.y].evaluate() != 0) {
		now.next = now.next.next;
	    } else {
		now = now.next;
		count ++;
	    }
	}
	flaggedCount = count;
    }
    
    
    void dumpMoves() {
	Logger.log("Dump SA3-------");
	CellNode now = moves;
	while(now.next != null) {
	    Logger.log("dump SA3:" + AppUtil.coordLabel(now.next.x, now.next.y));
	    now = now.next;
	}
    }
    
    boolean contains(byte x, byte y, CellNode start) {
	CellNode now = start;
	while(now.next != null) {
	    if(now.next.x == x && now.next.y == y) return true;
	    now = now.next;
	}
	return false;
    }
    
    
    /**
     * Starts a new list each time, so old entries vanish; a side that does not move first keeps
     * its old flagged list and count.
     */
    public void rebuildFlagged() {
	if(!board.movesFirst(player)) return;
	CellNode move = moves;
	flagged = new CellNode();
	CellNode flaggedNow = flagged;
	flaggedCount = 0;
	while(move.next != null) {
	    if(cells[move.next.x][move.next.y].evaluate() != 0) {
		flaggedNow.next = new CellNode(move.next.x, move.next.y);
		flaggedNow =flaggedNow.next;
		flaggedCount++;
	    }
	    move = move.next;
	}
    }
    
    
}
