/**
 * Searches for forced wins by placing stones on the shared GameBoard, recursing over the
 * opponent's replies, and pairing each saveBoardState with an undoPlacement that uses the same
 * PositionRecord buffers. solveAttack tests one point with a three-ply attackSearch behind an
 * opponent pass. attackSearch follows only the forcing candidates from findForcedMove.
 * searchAttack widens to all candidates, first asks whether the opponent would win by force if
 * this side passed, and can call checkDefenseLine, which calls searchAttack again with the sides
 * swapped. Results are cached in the static GameEngine table, keyed by node, side, a kind of 4
 * (attackSearch) or 3 (searchAttack) and the ply index limit minus remaining. The shared Move
 * carries each answer back: x and y for the chosen point, a score, and a limit of -1 for a proven
 * result or the cutoff depth when depth ran out.
 */
public class AttackSolver {
	
	/**
	 * Written only by searchAttack at the root for COMPUTER_SIDE: the candidate points in searched
	 * order and, at the same index, each one's worst score over the replies. Entries from
	 * defendCount up to the searched count keep AppUtil.MAX_SCORE if the candidate list was
	 * trimmed.
	 */
	public byte[][] defendPoints=new byte[ 100 ][ 2 ];
	public byte defendCount;
	public int[] defendScores=new int[ 100 ];
	
	/**
	 * Side codes compared with the side argument. COMPUTER_SIDE enables root score recording, and
	 * MAN_SIDE adds one ply to attackerOffset in the null-move checks.
	 */
	private static final byte MAN_SIDE = -100;

	private static final byte COMPUTER_SIDE = -105;

	/**
	 * Static, so each constructor call replaces the logger and table for every instance.
	 */
	static Logger logger;
	static GameEngine transTable;
	/**
	 * Mutated in place by every search and restored only through the matching undoPlacement calls.
	 */
	GameBoard board;

	/**
	 * Shared by attackSearch and searchAttack, so the clock is polled once per 100 calls counted
	 * across both methods.
	 */
	long timeCheckCounter=0;

	/**
	 * Passed as the sortLimit argument to sortCandidates, A by attackSearch and B by searchAttack.
	 */
	static byte sortLimitA=0;
	static byte sortLimitB=0;

	static int searchCount=0;
	/**
	 * attackFailCount counts attackSearch calls that end in the final failure path. The preAttack4
	 * counters drive a log line every 1000 calls and every 1000 failures.
	 */
	static int attackFailCount=0;
	static int preAttack4Count=0;
	static int preAttack4FailCount=0;
	
	/**
	 * Places side's stone at x,y, then adds an opponent pass at 0,0, so attackSearch starts with
	 * side to move again. It returns true only if that search proves a win. With show set, the
	 * point and the extracted winning line are drawn. The stone is undone before returning in both
	 * outcomes.
	 */
	public boolean solveAttack( byte x,byte y,byte side,boolean show ){
		
		Move move;
		byte[] remainingPoints;
		int j;
		PositionRecord[][] target;
		PositionRecord[][] attacker;
		PositionRecord[][] defender;
		PositionRecord[][] remainingStore;
		
		 // target and remainingStore receive the snapshot from saveBoardState and must be handed
		 // back unchanged to undoPlacement for the same point.
		 target = new PositionRecord[ 8 ][ 6 ];
		 remainingStore = new PositionRecord[ 8 ][ 6 ];
		 attacker = new PositionRecord[ 8 ][ 6 ];
		 defender = new PositionRecord[ 8 ][ 6 ];

		SearchNode remaining = new SearchNode();
		board.saveBoardState( x, y, side, target, remainingStore );
		// Both states are built after the stone is placed, so they already reflect x,y.
		PlayerState attackerState=new PlayerState(board,side);
		PlayerState defenderState=new PlayerState(board,GameBoard.getOpponentSide(side));
		
		SearchNode node2 = GameEngine.child(remaining, side, x,
				y);
		move = new Move();
		SearchNode node3 = GameEngine.child(node2, GameBoard
				.getOpponentSide(side), 0, 0);
		boolean result = false;
		// Starts with 3 plies remaining and limit 3, so the table ply index begins at 0. The moved
		// point 0,0 is not negative, so sortCandidates orders by distance to 0,0 rather than by
		// value.
		boolean b = attackSearch(side, node3, move,(byte) 3, (byte) 3,
				attackerState, defenderState, (byte) 0,(byte)3,(byte)0,(byte)0);
		if (b) {
			result=true;
			remainingPoints = new byte[ 20 ];
			
			 // extractLine fills up to the 20 slots and returns how many it wrote. Each entry is
			 // split into column and row before logging and drawing.
			 j = transTable.extractLine(node3, side,
					4, remainingPoints );
			 if(show)
			{
				 board.view.drawStone(x, y, BoardPanel.darkMarkerA);
				for (int i = 0; i < j; i++) {
					byte m = GameController.toColumn(remainingPoints[i]);
					byte n = GameController.toRow(remainingPoints[i]);
					Logger.log("remain->"+AppUtil.coordName(m, n));
					board.view.drawStone(m, n,
							BoardPanel.pinkColor);
				}
			}
		}
		// Runs whether or not a win was found, restoring the board for the caller.
		board.undoPlacement( x, y, target, remainingStore );
		return result;
	}

	/**
	 * Tries to prove that side forces a win within remaining plies, using only forcing candidates
	 * and every defender escape reply to each. A candidate succeeds only if every reply leads to a
	 * recursive win. The first such candidate goes into move.x and move.y. The ply index
	 * limit-remaining+attackerOffset is both the table key and the score penalty. A failure caused
	 * by depth carries move.limit = offset so callers can tell it from a proven failure.
	 */
	public boolean attackSearch( byte side,SearchNode node,Move move, byte remaining, byte limit,  PlayerState attacker, PlayerState defender, byte attackerOffset, byte offset, byte moved_x, byte moved_y) {
		byte storedLimit;
		byte[][] remainingPoints ;
		// The same value as the depth-cutoff score; it is kept when no candidate gets searched.
		int point=-1500;
		boolean found;
		PositionRecord[][] target;
		PositionRecord[][] remainingStore;
		Square[][] squareSelf;
		Square[][] squareOther;

		// transposition table hit
		if ((storedLimit = transTable.lookup(node, side,
				4, limit - remaining+ attackerOffset))
				!= -2) {
			// A lookup result other than -2 is the stored limit. The rest of the stored answer is
			// copied from the table without touching the board.
			move.x = transTable.foundX;
			move.y = transTable.foundY;
			move.limit = storedLimit;
			move.score = transTable.foundScore;
			return transTable.foundResult;
		}

		// check the clock every 100 calls
		if(timeCheckCounter%100==0)
		{
			timeCheckCounter=0;
			if(Clock.isExpired())
			{
				Logger.log("Time over");
				return false;
			}
		}
		// Incremented after the check, so the clock is read on the first call after each reset.
		timeCheckCounter++;
		found=false;
		squareSelf = board.getBoardFor(side);
		squareOther = board.getOpponentBoard(side);

		remainingPoints = new byte[ 50 ][ 2 ];
		// findForcedMove returns -1 when side already wins, -2 when it loses, or the number of
		// forcing points it wrote into remainingPoints (up to 50).
		byte localReg=board.findForcedMove( side, squareSelf, squareOther, remainingPoints, move, attacker, defender, (byte)(limit-remaining) );

		if (localReg == -1) {
			// Earlier wins score higher: with limit 3, remaining 2 and offset 0, the ply is 1 and
			// the score is 3000-2 = 2998.
			move.score = 3000 - 2* (limit - remaining+attackerOffset);
			move.limit = -1;

			node.setLast( move );
			transTable.store(node, true, side, 4, limit - remaining + attackerOffset, (byte) -1, move.score);
			SearchNode node4=GameEngine.child(GameEngine.child(node, side,move.x, move.y), GameBoard.getOpponentSide(side),0, 0);
			// The win is also stored for the position after side plays move.x,move.y and the
			// opponent passes, one ply deeper. This matches the pass-node shape solveAttack
			// builds.
			transTable.store(node4, true, side, 4, limit - remaining + attackerOffset+1, (byte) -1, move.score);
			return true;
		}else if	(localReg == -2) {
			// Mirror of the win score: a loss at ply 1 scores -2998.
			move.score =0-(3000 - 2* (limit - remaining+attackerOffset));
			move.limit = -1;
			transTable.store(node, false, side, 4, limit - remaining + attackerOffset, (byte) -1, move.score);
			return false;
		}
		// Tested after the table and the forced-move check, so immediate wins and losses are still
		// found with no plies left. The cutoff result is not stored, and move.limit = offset marks
		// it as depth-limited.
		if(remaining<=0){
			move.score = -1500;
			move.limit = offset;
			return false;
		}
		
		// Set once any candidate is refuted by a depth-limited line, and stays set for the rest of
		// the candidates.
		int depthLimited=0;

		if (localReg > 0) {
			// Reused for every candidate, which is only sound because each candidate is undone
			// before the next is placed.
			remainingStore = new PositionRecord[ 8 ][ 6 ];
			target = new PositionRecord[ 8 ][ 6 ];

			byte total=sortCandidates( remainingPoints, localReg, moved_x, moved_y, side, squareSelf, attacker.flaggedCount, sortLimitA );

			for (byte i = 0; i < total; i++) {

				byte z = remainingPoints[ i ][ 0 ];
				byte w = remainingPoints[ i ][ 1 ];

				board.saveBoardState(z, w, side, target, remainingStore);

				SearchNode node6 = GameEngine.child(node,
						side, z, w);
				byte[][] remainingPos2 = new byte[ 16 ][ 2 ];

				// Collects up to 16 defender replies to the stone at z,w. A candidate with no
				// replies is undone in the else branch and never counts as a win.
				byte depth=board.collectEscapeMoves( side, squareSelf, z, w, remainingPos2);
				// Drops to the lowest reply score seen, giving the candidate's worst case. It
				// stays 3000 if the first reply already decides the game.
				int pointTestEntry=3000;

				if (depth != 0) {
					PositionRecord[][] stored3 = new PositionRecord[ 8 ][ 6 ];
					PositionRecord[][] target2 = new PositionRecord[ 8 ][ 6 ];
					for (byte t2 = 0; t2 <depth; t2++) {
						// Fresh copies for each reply, so updates made for one reply do not carry
						// into the next.
						PlayerState attacker2=new PlayerState(attacker,true);
						PlayerState defender2=new PlayerState(defender,true);
						attacker2.spreadFrom(z,w,true);
						defender2.pruneListsKeepMoves(true);

						byte z2 = remainingPos2[ t2 ][ 0 ];
						byte w2 = remainingPos2[ t2 ][ 1 ];
						// the defender's reply already decides the game
						if(squareOther[ z2 ][ w2 ].evaluate()!=0)
						{
							found=true;
							break;
						}
						board.saveBoardState(z2, w2, GameBoard
								.getOpponentSide(side), target2,
								stored3);
						defender2.spreadFrom(z2, w2);
						attacker2.pruneLists();

						SearchNode node7 = GameEngine.child(node6,GameBoard.getOpponentSide(side), z2, w2);
						// The recursion writes into the same move, which is why move.score and
						// move.limit are read right after. Passing z,w makes the next level sort
						// candidates by distance to this stone.
						found=attackSearch( side,node7, move, (byte)(remaining-1), limit, attacker2, defender2, attackerOffset, offset, z, w );

						board.undoPlacement(z2, w2,target2, stored3 );
						if(pointTestEntry>move.score)
						{
							pointTestEntry=move.score;
						}
						// One refuting reply is enough to reject the candidate; depthLimited records
						// that the refutation came from depth running out rather than a proven
						// failure.
						if (!found) {
							if(move.limit!=-1)
							{	
								depthLimited=1;	
							}
							break;
						}
					}
					// Overwrites the child's coordinates with this level's winning candidate and
					// marks the result proven.
					if (found ) {
						move.x = z;
						move.y = w;
						point=pointTestEntry;
						move.limit = -1;
					}
					// The candidate is undone before the loop may break, so the board is clean on
					// every exit path.
					board.undoPlacement( z,w, target, remainingStore );
					if (found ) {
						break;
					}
					// Among failed candidates, point keeps the best worst-case score.
					if (point < pointTestEntry) {
						point=pointTestEntry;
					}
				}
				else
				{
					board.undoPlacement( z,w, target, remainingStore );
				}
			}
		}
		move.score=point;
		if (found ) {
			node.setLast( move );
			move.limit = -1;
			// Proven wins are stored with limit -1 at this level's ply index.
			transTable.store( node, true,side, 4, limit-remaining+attackerOffset, (byte) -1, point );
			return true;
		}
		// A depth-limited refutation stores the failure with limit offset; otherwise -1 marks it
		// as proven.
		if (depthLimited==1 ) {
			move.limit = offset;
		} else {
			move.limit = -1;
		}
		transTable.store( node, false, side, 4, limit-remaining+attackerOffset, move.limit,move.score );
		attackFailCount++;
		return false;
	}
	
	/**
	 * The logger and transTable fields are static, so these assignments affect all instances.
	 */
	public AttackSolver(Logger logger,GameEngine transTable,GameBoard board )
	{
		this.logger=logger;
		this.transTable=transTable;
		this.board=board;
	}

	/**
	 * Run from searchAttack with side set to the outer defender and the two player states swapped.
	 * For each forcing point x,y of side, it plays x,y, tries the opponent's escape replies, puts
	 * side's stone on attackerX,attackerY and asks searchAttack whether the opponent still wins.
	 * It returns true, with move.x and move.y set to x,y, as soon as one x,y ends its reply loop
	 * with result false. It returns false when no such point exists.
	 */
	public boolean checkDefenseLine( byte side,SearchNode node,Move move, byte remaining, byte limit, PlayerState attacker, PlayerState defender, byte attackerX, byte attackerY,int remainingScore) {

	move.score=remainingScore;
	boolean result=true;

		Square[][] opponentSquares = board.getOpponentBoard( side );
		Square[][] square = board.getBoardFor(side);
		byte[][] localReg = new byte[ 50 ][ 2 ];
		// The ply argument is 0 here, unlike the searches, which pass limit-remaining.
		byte count=board.findForcedMove( side, square, opponentSquares, localReg, move, attacker, defender,(byte) 0 );

		if ( count == -1) {
			// Signs are reversed from attackSearch because side here is the outer defender: its
			// immediate win returns true with a negative score.
			move.score =0-(3000 - 2* (limit - remaining));
			return true;
		}else if (count == -2) {
			move.score =3000 - 2* (limit - remaining);
			return false;
		}

		PositionRecord[][] stored = new PositionRecord[ 8 ][ 6 ];		
		PositionRecord[][] target = new PositionRecord[ 8 ][ 6 ];
		
		PositionRecord[][] target3ext;
		PositionRecord[][] stored3ext;

		move.score=remainingScore;
		for (byte i = 0; i < count; i++) {
			byte x = localReg[ i ][ 0 ];
			byte y = localReg[ i ][ 1 ];
			
			// A point is skipped when the opponent's square is all below one and side's square is
			// quiet. The point already in move and squares that already evaluate nonzero for side
			// are also skipped.
			if(opponentSquares[ x ][ y ].allBelowOne()
					&& square[x][y].isQuiet())
			{
				continue;
			}
			
			if(x==move.x && y==move.y)
			{
				continue;
			}
			if(square[ x ][ y ].evaluate()!=0)
			{
				continue;
			}
			board.saveBoardState(x, y, side, target, stored);

			SearchNode localNode = GameEngine.child(node, side, x,
					y);

			 byte depth;
			byte[][] remainingPos2 = new byte[ 16 ][ 2 ];

			depth = board.collectEscapeMoves( side, square, x, y, remainingPos2);

			stored3ext = new PositionRecord[ 8 ][ 6 ];
			target3ext = new PositionRecord[ 8 ][ 6 ];

			for (byte j = 0; j < depth; j++) {

				// Copies taken for each reply keep the x,y update from building up across replies.
				PlayerState attacker2=new PlayerState(attacker);
				PlayerState defender2=new PlayerState(defender);

				attacker2.spreadFrom(x, y);
				defender2.pruneLists();

				byte z = (remainingPos2[ j ][ 0 ]);
				byte w = (remainingPos2[ j ][ 1 ]);

				// A reply whose square already evaluates nonzero for the opponent sets result
				// false and ends the replies for this x,y.
				if(opponentSquares[ z ][ w ].evaluate()!=0)
				{

					result=false;
					break;
				}
				Logger.log("try seiral_defend4 defend>:"+AppUtil.coordName(z, w));
				Logger.log("2_1 points:"+defender2.moveCount+","+attacker2.moveCount);

				board.saveBoardState( z, w, GameBoard
						.getOpponentSide(side), target3ext, stored3ext );

				defender2.spreadFrom(z, w);
				attacker2.pruneLists();

				SearchNode localNode2 = GameEngine.child(localNode, GameBoard.getOpponentSide(side),z,w);
				PositionRecord[][] tar1;
				PositionRecord[][] sto1;
				sto1 = new PositionRecord[ 8 ][ 6 ];
				tar1 = new PositionRecord[ 8 ][ 6 ];
				// If the attacker's stone at attackerX,attackerY already evaluates nonzero after
				// the defence, the attacker is treated as still winning, and only the defence
				// stone is undone; the stone at x,y stays for the next reply.
				if(
						0!=square[ attackerX ][ attackerY ].evaluate() 
				)
				{
					board.undoPlacement( z, w, target3ext, stored3ext );
					Logger.log("form a new FOUL, attacker can win, continue");
				}
				else
				{
					// Side's stone on attackerX,attackerY is the last placement. It is undone
					// first, before the opponent's reply at z,w.
					board.saveBoardState( attackerX, attackerY, side, tar1, sto1 );							

					attacker2.spreadFrom(attackerX, attackerY);
					defender2.pruneLists();
					
					attacker2.rebuildFlagged();
					defender2.rebuildFlagged();
			
					SearchNode localNode3 = GameEngine.child(localNode2, side,attackerX, attackerY);

					// Sides are swapped back: the opponent is the searcher and side's state is the
					// defender. Passing limit+1 with the same remaining shifts the searchAttack
					// ply index one deeper. The -1 moved point makes sortCandidates use value
					// ordering.
					result=searchAttack( GameBoard.getOpponentSide(side),localNode3, move, remaining, (byte)(limit+1), defender2, attacker2, false, (byte)(100), (byte)-1, (byte)-1,  true );
					
					board.undoPlacement( attackerX, attackerY, tar1, sto1 );

					board.undoPlacement( z, w, target3ext, stored3ext );

					// Stored under kind 3 for the opponent at ply limit-remaining+1, matching what
					// searchAttack would look up for localNode3.
					transTable.store(
							localNode3, result, GameBoard
							.getOpponentSide(side),
							3, limit-remaining+1, move.limit, move.score);
				
					if( result)
					{
						Logger.log("attacker can win in ->"+AppUtil.coordName(x, y)+" "+GameBoard.sideName(side));
						break;
					}
					Logger.log("try another defend point to get win->"+AppUtil.coordName(x, y));
				}
			}
			board.undoPlacement( x, y, target, stored );
			if( !result)
			{
				move.x=x;
				move.y=y;

				// move.limit is raised to at least the current ply limit-remaining, never lowered.
				if( move.limit<(limit-remaining))
				{
					move.limit=(byte)(limit-remaining);
				}			
				break;
			}
		}
		if(!result )
		{
			return true;
		}
			return false;
	}
	/**
	 * A lighter recursive forcing check. Walking the attacker's candidate list, it returns true at
	 * once if a candidate square meets the high-state threshold. When side does not move first, an
	 * opponent square that has reached stage 8 also returns true at once. Only the first candidate
	 * that has escape replies is expanded. That candidate and each of its reply points are tried
	 * as attacking stones, and success needs every defender reply to recurse to true.
	 */
	public boolean preAttack4( byte side,SearchNode node,Move move, byte remaining, byte limit, PlayerState attacker, PlayerState defender, byte attackerX, byte attackerY,byte moved_x, byte moved_y) {


		boolean found;

		preAttack4Count++;

		if(preAttack4Count%1000==0)
	{
		Logger.log("in pre attack4 "+preAttack4Count);
	}
		found=false;


		Square[][] squareSelf = board.getBoardFor(side);
		Square[][] squareOther = board.getOpponentBoard( side );

		byte[][] targetPoints = new byte[ 50 ][ 2 ];
		byte count=0;

		
		// candidates is a list with a head node, so each point is read from p.next. The walk
		// continues after count is set, so later candidates are still checked for immediate wins.
		for (CellNode p = attacker.candidates; p.next != null; p = p.next) {
			byte x = p.next.x;
			byte y = p.next.y;
			
			if(squareSelf[ x ][ y ].total>=GameBoard.scoreTable[ 15 ] && squareSelf[ x ][ y ].hasHighState())
			{
				return true;
			}
			
			if(!(board.movesFirst( side ))){
				if( squareOther[ x ][ y ].reachedStage8())
				{
					return true;
				}
			}
			if(count==0)
			{
			PositionRecord[][] delta = new PositionRecord[ 8 ][ 6 ];
			PositionRecord[][] target = new PositionRecord[ 8][6 ];
			// Temporary placement used only to count replies; it is undone straight away.
			board.saveBoardState( x, y, side, target, delta );
			byte[][] targetProcessed = new byte[ 16  ][ 2 ];
			byte escapeCount = board.collectEscapeMoves( side, squareSelf, x, y, targetProcessed );
			board.undoPlacement( x, y, target, delta );			
			if(escapeCount>0)
			{
				// Row 0 holds the candidate and rows 1 onward its replies. With 2 replies, count
				// becomes 3 and three attacking points are tried.
				targetPoints[0][0]=x;
				targetPoints[0][1]=y;
				for(int t=0;t<escapeCount;t++)
				{
				targetPoints[1+t][0]=targetProcessed[t][0];
				targetPoints[1+t][1]=targetProcessed[t][1];
				}
				count=(byte)(1+escapeCount);
			}
			
			}
		}

		if(count==0)
		{
			preAttack4FailCount++;
			if(preAttack4FailCount%1000==0)
			{
			Logger.log("in pre attack4_f "+preAttack4FailCount);
			}
			return false;
		}
		if(count>0)
		{
			for (byte i = 0; i < count; i++) {
				byte x = targetPoints[ i ][ 0 ];
				byte y = targetPoints[ i ][ 1 ];
				PositionRecord[][] target = new PositionRecord[ 8 ][ 6 ];
				PositionRecord[][] delta = new PositionRecord[ 8 ][ 6 ];
				board.saveBoardState( x, y, side, target, delta );
				SearchNode node2 = GameEngine.child(node, side, x,y);
	
				byte[][] targetProcessed = new byte[ 16  ][ 2 ];
				byte depth;
				depth = board.collectEscapeMoves( side, squareSelf, x, y,
						targetProcessed);
				if (depth != 0) {
	
					PositionRecord[][] synced;
					PositionRecord[][] stored;
					synced = new PositionRecord[ 8 ][ 6 ];

					stored = new PositionRecord[ 8 ][ 6 ];

					for (byte j = 0; j < depth; j++) {
						PlayerState attacker2=new PlayerState(attacker,true);
						PlayerState defender2=new PlayerState(defender,true);

						attacker2.spreadFrom(x, y,true);
						defender2.pruneListsKeepMoves(true);

						byte z = targetProcessed[ j ][ 0 ];
						byte w = targetProcessed[ j ][ 1];
						if(squareOther[ z ][ w ].evaluate()!=0)
						{
							found=true;
							break;
						}
						board.saveBoardState( z, w, GameBoard
								.getOpponentSide(side), stored, synced );
						defender2.spreadFrom(z, w);
						attacker2.pruneLists();
						SearchNode localNode = GameEngine.child(node2, GameBoard.getOpponentSide(side), z,
								w);
						
						// Each reply is searched one ply shallower. attackerX and attackerY pass
						// through unchanged.
						found=preAttack4(   side,localNode, move,(byte) (remaining-1),limit, attacker2,  defender2, 
								attackerX,attackerY,x,y);
						board.undoPlacement( z, w, stored, synced );
						if(! found)
						{
							break;
						}
					}
					if (found ) {
						move.x = x;
						move.y = y;

					}
					board.undoPlacement(x, y, target, delta );
					if (found )
					{
						break;
					}
				}
				else
				{
					board.undoPlacement( x, y, target, delta );							
				}
		
			}
		}

		if (found ) {
			return true;
		}

		preAttack4FailCount++;
		if(preAttack4FailCount%1000==0)
	{
		Logger.log("in pre attack4_f "+preAttack4FailCount);
	}
		return false;
	}


		/**
		 * Chebyshev distance, the larger of the column and row gaps: from 3,4 to 6,5 it is
		 * max(3,1) = 3.
		 */
		private byte chebyshevDistance( byte attackerX, byte attackerY, int  targetX,
				int targetY) {
			return (byte) Math.max( Math.abs( attackerX - targetX ),
					Math.abs( attackerY - targetY ) );

		}
		
		
		/**
		 * Board squares run from 1 to boardSize inclusive. Each empty square that solveAttack
		 * proves winning for side is marked, and no winning line is drawn.
		 */
		public void markAttackPoints(byte side) {
			Square[][] squareSelf = board.getBoardFor(side);
			for (byte i = 1; i <= board.boardSize; i++) {
				for (byte j = 1; j <= board.boardSize; j++) {
					if (squareSelf[i][j].isEmpty()) {
						if (solveAttack(i, j, side,false)) {
							board.view.drawStone(i, j,
									BoardPanel.darkMarkerA);
						}
					}
				}
			}
		}
		
		

		/**
		 * Searches whether side can win against every defender reply, over all candidates rather
		 * than only forcing ones. It returns true with the winning point in move once one
		 * candidate survives all replies. The final result is not stored here; the recursive
		 * callers store it under the child nodes they built. With searchAll, surviving lines are
		 * rechecked with checkDefenseLine, and a defence found there turns the candidate into a
		 * failure.
		 */
		public boolean searchAttack(byte side, SearchNode node,
				Move move, byte remaining, byte limit,
				PlayerState attacker, PlayerState defender,
				boolean searchAll, byte offset,
				byte moved_x, byte moved_y, boolean asAttack
				) {


			// check the clock every 100 calls
			if(timeCheckCounter%100==0)
			{
				timeCheckCounter=0;
				if(Clock.isExpired())
				{
					Logger.log("Time over");
					return false;
				}
			}
			timeCheckCounter++;

			int point=0;

			
			// Depth runs out before the table is consulted. The score is the material balance, and
			// move.limit = limit marks the result as depth-limited.
			if (remaining <= 0) {
				move.limit = limit;
				move.score = (attacker.score() - defender.score() );
				return false;
			}
			

			Square[][] squareSelf;
			byte depth;
			
			byte storedLimit;
			if ((storedLimit = transTable.lookup(node, side,
					3,
					limit-remaining))
					!= -2) {
				move.x = transTable.foundX;
				move.y = transTable.foundY;
				move.limit = storedLimit;
				move.score = transTable.foundScore;
				return transTable.foundResult;
			}
			boolean found = false;

			squareSelf = board.getBoardFor(side);
			Square[][] squareOther = board
					.getOpponentBoard( side );
			Move sampleMove=new Move();
			// Up to 100 candidates; sampleMove returns a flag alongside them.
			byte[][] targetPoints = new byte[ 100 ][ 2 ];
			byte count=board.collectCandidateMoves( side,
					squareSelf, squareOther, targetPoints,sampleMove, attacker,defender,(byte)(limit-remaining) );

			// at the root, the computer records the score of every candidate
			boolean defendCmd=false;
			// Only at the root, where limit equals remaining, and only for the computer, is every
			// candidate's score recorded for the caller in defendPoints and defendScores.
			if(limit==remaining && side==COMPUTER_SIDE)
			{
				defendCmd=true;
				defendCount=count;
				for(byte ti=0;ti<defendCount;ti++)
				{
					defendScores[ti]=AppUtil.MAX_SCORE;
				}
			}
			// A sampleMove.x of 1 from collectCandidateMoves triggers a deeper forcing search
			// first, with GameBoard.thinkDepth added to both depth and limit.
			if (sampleMove.x == 1) {
				// Adding thinkDepth to both depth and limit keeps the table ply index unchanged:
				// limit 4 and remaining 2 with thinkDepth 6 gives 10-8 = 2, the same as 4-2.
				if(attackSearch(  side,   node,  move, (byte)(GameBoard.thinkDepth+remaining), (byte)(limit+GameBoard.thinkDepth),attacker, defender, (byte)0, limit,  moved_x,moved_y) )
				{
					transTable.store(node, true, side,
							3,
							limit-remaining,
							(byte) -1, move.score);	
					return true;
				}
			}

			int depthLimited=0;


			PositionRecord[][] target = new PositionRecord[ 8 ][ 6 ];
			PositionRecord[][] remainingStore = new PositionRecord[ 8 ][ 6 ];

			// does the opponent have a forced win if this side passes?
			boolean direct_trap=false;
			
			// Searching a null move at 0,0 by this side asks whether the opponent already wins by
			// force; the man's adj of 1 shifts the stored depth by one ply.
			SearchNode redundantNode=GameEngine.child(node, side, 0 , 0 );
			Move redundantMove=new Move();
			byte adj=0;
			if(side==MAN_SIDE)
			{
				adj++;
			}			
			// The opponent gets 60 extra plies, so this pass search is close to unlimited in
			// depth. Roles are swapped by passing defender as the attacker state.
			if ( attackSearch(  GameBoard.getOpponentSide(side),
					redundantNode,
					redundantMove, (byte)(60+remaining), (byte)(60+limit),
					defender,attacker, adj, limit,(byte)-1,(byte)-1 ) )
			{
				// When passing loses, the starting score is -1500 plus the attacker's score.
				// Otherwise it is the weighted score for count candidates minus the defender's.
				point = -1500+attacker.score();
				direct_trap=true;
			}
			if(!direct_trap)
			{
				point=(attacker.scoreWith( count )-defender.score() ) ;
			}
			
			// sizeFactor may be smaller than count when far candidates are trimmed.
			byte sizeFactor=sortCandidates( targetPoints, count, moved_x, moved_y, side, squareSelf, attacker.flaggedCount, sortLimitB);

			
		for (byte i = 0; i <sizeFactor; i++) {

			// sortCandidates treats a negative first coordinate as a mark, so the absolute value
			// recovers the actual point.
			byte z = (byte) Math
					.abs(targetPoints[ i ][ 0 ]);
			byte w = (byte) Math
					.abs(targetPoints[ i ][ 1 ]);

			if(limit==remaining && side==COMPUTER_SIDE )
			{
				defendPoints[i][0]=z;
				defendPoints[i][1]=w;
			}

			board.saveBoardState(z, w, side, target, remainingStore);

			// The 2-states reflect only z,w. The 3-states are working copies that the tempo search
			// below may advance.
			PlayerState attacker2=new PlayerState(attacker);
			PlayerState defender2=new PlayerState(defender);
			attacker2.spreadFrom(z,w);
			defender2.pruneLists();

			PlayerState attacker3=new PlayerState(attacker2);
			PlayerState defender3=new PlayerState(defender2);

			SearchNode newNode = GameEngine.child(
					node, side, z,
					w);
			
			if(direct_trap)
			{
				Move redundant1Move=new Move();
				byte adj1=0;
				if(side==MAN_SIDE)
				{
					adj1++;
				}			
				
				// With the trap present, each candidate is first tested on whether it stops the
				// opponent's forced win. Candidates that do not stop it are undone and skipped. At
				// the root they score 0 minus the opponent's score minus 2 per ply: a score of
				// 2990 at ply 0 with adj1 of 1 gives -2992.
				if ( attackSearch(  GameBoard.getOpponentSide(side),
						newNode,
						redundant1Move, (byte)(60+remaining), (byte)(60+limit),
						defender2,attacker2, adj1, limit,(byte)-1,(byte)-1 ) )
				{
					board.undoPlacement( z, w, target, remainingStore );
					if(limit==remaining && side==COMPUTER_SIDE )
					{
						defendScores[i]=	0-redundant1Move.score-2*(limit-remaining+adj1);
					}
					continue;
				}

			}

			// Worst score over this candidate's replies; 3000 when no reply is searched.
			int point2=3000;

			byte[][] remainingPos = new byte[ 30 ][ 2 ];


			depth=board.collectAllMoves( side, squareSelf, targetPoints[ i ][ 0 ], targetPoints[ i ][ 1 ], remainingPos );
			// Starts true, so a candidate with zero replies succeeds unless the tempo step changes
			// found.
			found=true;

			PositionRecord[][] lastStore = new PositionRecord[ 8 ][ 6 ];
			PositionRecord[][] lastSynced = new PositionRecord[ 8 ][ 6 ];
			byte[][] remainingPos3 = new byte[ 16 ][ 2 ];

			byte pos_x=-1;
			byte pos_y=-1;

			PositionRecord[][] target3ext = new PositionRecord[ 8 ][ 6 ];
			PositionRecord[][] stored3ext = new PositionRecord[ 8 ][ 6 ];
			PositionRecord[][] target3 = new PositionRecord[ 8 ][ 6 ];
			PositionRecord[][] stored3 = new PositionRecord[ 8 ][ 6 ];
			// moves[bi] keeps a copy of the winning result against reply bi. It is null for
			// skipped or refuted replies, and only non-null entries are rechecked in the second
			// pass.
			Move[] moves=new Move[depth];
			
			// Reply nodes hang from chainNode. After a tempo pair is played it becomes the node
			// after both stones, so the table keys include them.
			SearchNode chainNode=new SearchNode(newNode, newNode.rtn, newNode.depth, newNode.value);

			 boolean comboFound=false;
			
			byte thinkDepth=remaining;
			
			// try to gain a tempo: a defender reply that lets this side answer with a forcing move
			if(depth>=4 && !squareSelf[ z ][ w ].anyAtLeastFive())
		{
				// Takes the first reply with a medium state that does not already evaluate. If
				// side has an escape answer to it, both stones stay on the board and the search
				// continues one ply shallower. Otherwise that reply is undone and the 3-states are
				// reset from the 2-states.
				for (byte difference = 0; difference < depth; difference++) {
					pos_x=remainingPos[ difference  ][ 0 ];
					pos_y=remainingPos[ difference ][ 1 ];

					if(squareOther[ pos_x ][ pos_y ].hasMediumState() && squareOther[ pos_x ][ pos_y ].evaluate()==0)
					{
					board.saveBoardState(pos_x, pos_y, GameBoard
							.getOpponentSide(side), target3,
							stored3);
					
						defender3.spreadFrom(pos_x, pos_y);
						attacker3.pruneLists();			
	
					SearchNode newNode3 = GameEngine.child(
							newNode, GameBoard.getOpponentSide(side), pos_x,
							pos_y);
					
					 if(board.collectEscapeMoves( GameBoard.getOpponentSide(side), squareOther, pos_x, pos_y,remainingPos3)>=1)
					{
						board.saveBoardState(remainingPos3[0][0],remainingPos3[0][1], side, target3ext,stored3ext);					
						attacker3.spreadFrom(remainingPos3[0][0], remainingPos3[0][1] );
						defender3.pruneLists();		
						
						chainNode = GameEngine.child(
							newNode3, side, remainingPos3[0][0], remainingPos3[0][1]);
						comboFound=true;
							
						thinkDepth=(byte)(remaining-1);
						found=false;
						break;
					}	
					board.undoPlacement( pos_x, pos_y, target3, stored3 );
					attacker3=new PlayerState(attacker2);
					defender3=new PlayerState(defender2);

					}					
				}

		}

			 // Set when a reply refutes the candidate during root recording. The loop then keeps
			 // scoring the remaining replies instead of breaking, and found is forced false
			 // afterwards.
			 byte unsafeStats=0;


			for (byte bi = 0; bi < depth; bi++) {
				byte z2 = remainingPos[ bi ][ 0 ];

				byte w2 = remainingPos[ bi ][ 1 ];

				// The reply already played in the tempo pair is not searched again.
				if(comboFound && pos_x==z2 && pos_y==w2)
				{
					continue;
				}

				if(squareOther[ z2 ][ w2 ].evaluate()!=0)
				{
					continue;
				}

				board.saveBoardState(z2, w2, GameBoard
						.getOpponentSide(side), lastStore,
						lastSynced);
				// Per-reply copies, so each reply starts from the same post-candidate state.
				PlayerState attacker3i=new PlayerState(attacker3);
				PlayerState defender3i=new PlayerState(defender3);
				defender3i.spreadFrom(z2, w2);
				attacker3i.pruneLists();
				defender3i.rebuildFlagged();
				attacker3i.rebuildFlagged();
				SearchNode newNode3 = GameEngine.child(
						chainNode, GameBoard.getOpponentSide(side), z2,
						w2);
				byte nextDepth;
				if(unsafeStats!=0)
				{
					nextDepth=(byte)(limit-3);
				}
				else
				{
					nextDepth=thinkDepth;
				}

				// The recursion searches thinkDepth-1 plies from the reply node, with z,w as the
				// last move for distance ordering.
				found = searchAttack(side,  newNode3,
								move,
								(byte) (thinkDepth-1),
								limit,
								attacker3i, defender3i, false,
								offset, z, w, true );

					board.undoPlacement( z2, w2, lastStore,
							lastSynced );

					if(point2>move.score)
					{
						point2=	move.score	;
					}
				if (!found ) {

					// Refutations are stored at ply limit-thinkDepth+1, the ply of the node after
					// the reply.
					transTable.store(
							newNode3, false, side,
							3, limit-thinkDepth+1, move.limit, move.score);
					
					if(move.limit!=-1)
					{
						depthLimited=1;
					}
					if(!defendCmd)
					{
						break;
					}
					unsafeStats=1;	
				}
				else
			{
					// Without searchAll a win is stored now. With searchAll, storing waits for the
					// checkDefenseLine pass.
					if(!searchAll  )
					{
					transTable.store(
							newNode3, found, side,
							3, limit-thinkDepth+1, move.limit, move.score);
					}
					moves[bi]=move.copy();
				}
			}
			if(unsafeStats==1)
			{
			found=false;	
			}
			if(comboFound )
			{	
					// The tempo stones are undone in reverse order of placement, before z,w itself
					// is undone below.
					board.undoPlacement(remainingPos3[ 0 ][ 0 ], remainingPos3[ 0 ][ 1 ],target3ext, stored3ext);
					board.undoPlacement( pos_x, pos_y, target3, stored3 );
			}
			if(found && searchAll)
				{
				// Runs with only z,w on the board. checkDefenseLine returning true means the
				// opponent found a defence, which turns the candidate into a failure and can lower
				// point2.
				for (byte bi = 0; bi < depth; bi++) {
					byte z2 = remainingPos[ bi ][ 0 ];
					byte w2 = remainingPos[ bi ][ 1 ];

					if(squareOther[ z2 ][ w2 ].evaluate()!=0)
					{
						continue;
					}

					Move lastCheck=new Move();
					if(moves[bi]!=null)
					{
					defender2.rebuildFlagged();
					attacker2.rebuildFlagged();
					
				if(	checkDefenseLine( GameBoard.getOpponentSide(side),newNode, lastCheck, (byte)(remaining-1), limit, defender2, attacker2, z2, w2, moves[bi].score ) )
				{
					found=false;

					if(lastCheck.limit!=-1)
					{
						depthLimited=1;	
					}
					if(point2>lastCheck.score)
					{
						point2=	lastCheck.score	;
					}
				}

				SearchNode newNode2 = GameEngine.child(
																	newNode, GameBoard.getOpponentSide(side), z2,
																	w2);
				if(!found)
				{
				
				transTable.store(
						newNode2, found, side,
						3, limit-remaining+1, lastCheck.limit, lastCheck.score);
				}
				else
				{
					// A surviving reply stores its recorded win, including the winning move.
					newNode2.setLast( moves[bi] );
					transTable.store(
							newNode2, found, side,
							3, limit-remaining+1, lastCheck.limit, moves[bi].score);
				}
					if(!found )
					{
						break;
					}
					}
			}	
			
			
			}

			
			// Undone after both passes, which needed z,w on the board.
			board.undoPlacement( z, w, target, remainingStore );
			if(defendCmd)
			{
				// The root records the worst reply score for this candidate, including when it
				// failed.
				defendScores[i]=	point2;
			}

			// The first winning candidate ends the search. Failures leave the best worst-case
			// score in point.
			if (found ) {
				move.x = z;
				move.y = w;
				point=point2;
				break;
			} else {
				if (point < point2) {
					point=point2;
				}
			}
		}
		move.score=point;
		if (found ) {
			move.limit = -1;
			return true;
		}
		// A depth-limited refutation reports limit so callers know the failure is not proven.
		if (depthLimited==1 ) {
			move.limit = limit;
		} else {
			move.limit = -1;
		}
		return false;
	}

	// without a previous move the board's own ordering is used, otherwise candidates are
	// ordered by distance to that move and far ones are trimmed
	private byte sortCandidates( byte[][] ways, byte count, byte lastX,byte lastY, byte side, Square[][] candidateSquares, byte localTarget,byte sortLimit  ) {
		// A negative lastX, as in the -1 that callers pass when there is no previous move,
		// selects the board's value ordering and returns the full count untrimmed.
		if(lastX<0)
		{
			board.sortPointsByValue(ways,count,side);
			return count;
		}

		// log holds each entry's distance to lastX,lastY. Marked entries get -1 and are counted in
		// localCount, so they sort first and raise the trim floor.
		byte[] log=new byte[100];
		byte localCount=0;
		
		for(byte bi=0;bi<count;bi++)
		{
			if(ways[ bi ][ 0 ]<0)
			{
				localCount++;
				log[bi]=-1;
			}
			else
			{
				log[bi]=chebyshevDistance(lastX,lastY,Math.abs(ways[ bi ][ 0 ]), Math.abs(ways[ bi ][ 1 ]));
			}
		}
		byte[] temp=new byte[2];
		// Bubble sort by ascending distance that swaps the coordinate pair with its distance. From
		// 5,5, the point 7,6 (distance 2) ends before 5,9 (distance 4).
		for(byte ti=0;ti<count;ti++)
		{
			for(byte tj=0;tj<(count-ti-1);tj++)
			{
				if(log[ tj ]>log[ tj+1 ])
				{

					temp[0]=ways[ tj ][ 0 ];
					temp[1]=ways[ tj ][ 1 ];

					byte swap=log[tj];
					ways[ tj ][ 0 ]=ways[ tj+1 ][ 0 ];
					ways[ tj ][ 1 ]=ways[ tj+1 ][ 1 ];
					log[tj]=log[tj+1];
					ways[ tj+1 ][ 0 ]=temp[0];
					ways[ tj+1 ][ 1 ]=temp[1];
					log[tj+1]=swap;
				}
			}
		}
		// Because the list is sorted, only the farthest entries are dropped. Trimming stops at
		// BASE_TRIM plus the marked count, or at an entry within TRIM_SCORE.
		while(count>(AppUtil.BASE_TRIM+localCount) && log[count-1]>AppUtil.TRIM_SCORE ){
			count--;
		}
		return count;
	}
}
