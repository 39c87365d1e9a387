/*
 * Picks the computer's move by combining a time budget, a quick candidate check, a threat summary
 * and several forced-attack searches. playStep keeps a per-step time budget, raises search depths
 * at step 4, runs a progress thread around searchMoveWithTime and updates remainingTime and
 * remainingMoves afterwards. searchMoveWithTime first returns any engine candidate or decisive
 * threat it finds. Otherwise it places each candidate on the board in turn, runs the opponent's
 * serialAttack against it and then its own serialAttack after a simulated opponent pass, and
 * undoes the placement. The resulting values decide the move. serialAttack sets serialStep and
 * starts the global Clock, and callers read both right after it returns. setLevel must run before
 * playStep, because playStep divides by remainingMoves.
 */
import java.util.Date;

public class MoveSearcher {
    GameBoard board;
    GameEngine engine;
    AttackSolver solver;
    Logger logger;
    GameController game;
    /**
     * Set by serialAttack's deepening loop and read by callers right after it returns. If no
     * attack is found and the clock does not run out, it ends at depth + 1. For example, it is 4
     * after a failed depth-3 search.
     */
    byte serialStep = 0;
    /**
     * Starting values come from setLevel. playStep subtracts the whole seconds each step took, and
     * resetTimer tops it up.
     */
    long remainingTime;
    /**
     * Divisor in playStep's budget, so it must be non-zero on entry. Only level 1 counts it down,
     * and it is refilled when it reaches zero.
     */
    int remainingMoves;
    /**
     * Level 1 gets the long clock and the move countdown. Level 2 adds a final deep attack search
     * in searchMoveWithTime.
     */
    byte level;
    /**
     * attackDepth limits the computer's first forced attack. defendDepth limits the opponent's
     * attack against each candidate. senteDepth limits the computer's follow-up attack after a
     * simulated pass.
     */
    byte attackDepth;
    byte senteDepth;
    byte defendDepth;

    /**
     * Passed to the sente searches. setLevel enables it for every level except 1.
     */
    boolean allowPass = false;

    /**
     * Step 4 switches to fixed depths. Steps up to 6 force every candidate to be checked against
     * the opponent's attack. From step 30 the depths are raised.
     */
    int stepNumber = 0;
    private static final byte MODE_ONE = 1;
    private static final byte MODE_TWO = 2;
    private static final byte MODE_THREE = 3;

    /**
     * Side codes passed to the board and engine; searches for the computer's move use
     * COMPUTER_SIDE.
     */
    private static final byte MAN_SIDE = -100;

    private static final byte COMPUTER_SIDE = -105;

    public String getLabel() {
        return "abc";
    }

    /**
     * Searches for MAN_SIDE through searchMove, with (-1,-1) as the move to avoid.
     */
    Move findMove() {
        return searchMove(MAN_SIDE, new Move((byte) -1, (byte) -1));
    }

    /**
     * Loads a joseki hint into the engine first, then searches with a budget and does the clock
     * bookkeeping described below.
     */
    Move playStep(int step) {
        preloadJoseki();
        Logger.info("now->" + step);
        this.stepNumber = step;
        Date now = new Date();
        Move bestMove = new Move((byte) -1, (byte) -1);
        // Integer division happens before the multiplication. With 719400 over 57 moves the result
        // is 12621 × 3 = 37863.
        long myTime = ((remainingTime / remainingMoves) * 3);

        // With 59400 over 3 moves, 19800 × 3 equals the remainder, so the budget falls back to
        // 19800.
        if (myTime >= remainingTime) {
            myTime = remainingTime / remainingMoves;
        }
        Logger.info("This step will takes " + myTime);

        // backup some parameters
        byte tempDepth0 = senteDepth;
        // AppUtil.tryDepth is static and shared, so its value and senteDepth are saved here and
        // restored after the step-4 search.
        int tempTryDepth = AppUtil.tryDepth;

        // At step 4 the budget is fixed at 60, tryDepth at 5 and senteDepth at 3.
        if (stepNumber == 4) {
            AppUtil.tryDepth = 5;
            myTime = 60;
            senteDepth = 3;
            Logger.info("Assign try depth to 3");
        }

        // The progress thread runs alongside the search with the difficulty-based limit. It is
        // stopped and the bar set to 100 once the search returns.
        game.setTimeLimit(getTimeLimit());
        game.progressThread = new Thread(game);
        game.progressThread.start();

        bestMove = searchMoveWithTime(COMPUTER_SIDE, bestMove, myTime);
        game.progressThread.stop();
        game.mainPanel.progressBar.setPercent(100);

        if (stepNumber == 4) {
            AppUtil.tryDepth = tempTryDepth;
            senteDepth = tempDepth0;
        }
        Date currentTime = new Date();

        // Elapsed time is truncated to whole seconds.
        long stepTime = (currentTime.getTime() - now.getTime()) / 1000;
        remainingTime = remainingTime - stepTime;
        // Outside level 1 the count stays where setLevel put it, so the refill below is reached
        // only at level 1.
        if (level == 1) {
            remainingMoves = remainingMoves - 1;
        }
        Logger.info("This step is " + stepNumber + " takes " + stepTime
                + "secs  remain:" + remainingTime + " remainmoves:"
                + remainingMoves);
        // If more than 300 remain, the moves become remaining / 300, for example 1000 gives 3.
        // Otherwise resetTimer gives 10 moves, for example 200 + 540 = 740.
        if (remainingMoves == 0) {
            if (remainingTime > 300) {
                remainingMoves = (int) (remainingTime / 300);
            } else {
                Logger.info("reset timer to 10/10");
                resetTimer(remainingTime);
            }
        }
        return bestMove;
    }

    /**
     * Runs the same step-4 overrides and search as playStep, with anyMove as the move to avoid and
     * a budget of 60. It skips the joseki preload, the progress thread and the clock bookkeeping.
     */
    Move playStepWithMove(Move anyMove, int stepi) {
        this.stepNumber = stepi;
        byte tempDepth0 = senteDepth;
        int tempTryDepth = AppUtil.tryDepth;

        if (stepNumber == 4) {
            AppUtil.tryDepth = 5;
            senteDepth = 3;
            Logger.info("Assign try depth to 3");
        }

        Move bestMove = searchMoveWithTime(COMPUTER_SIDE, anyMove, 60);

        if (stepNumber == 4) {
            AppUtil.tryDepth = tempTryDepth;
            senteDepth = tempDepth0;
        }

        return bestMove;
    }

    /**
     * When the record is local it must actually be a GameController, or the cast throws
     * ClassCastException. Otherwise game stays null, and playStep and the exception path of
     * searchMoveWithTime dereference it.
     */
    public MoveSearcher(GameBoard b, Logger l, GameEngine s, GameRecord game) {
        board = b;
        logger = l;
        engine = s;
        if (!game.remote) {
            this.game = (GameController) game;
        }
        solver = new AttackSolver(logger, s, b);
    }

    byte checkKillerOrTrap(byte color, Move anyMove) {

        Logger.debug("mKillerOrTrap in");

        Square[][] useBoard = null;

        engine.reset();

        useBoard = board.getBoardFor(color);

        PositionRecord[][] pos1 = new PositionRecord[8][6];

        PositionRecord[][] pos2 = new PositionRecord[8][6];

        PositionRecord[][] pos3 = new PositionRecord[8][6];

        PositionRecord[][] pos4 = new PositionRecord[8][6];

        byte[][] posi = new byte[100][2];
        PlayerState playmine;
        playmine = new PlayerState(board, color);

        if (0 != 0) {
            return MODE_ONE;
        } else {
            return MODE_THREE;
        }
    }

    /**
     * Scans rows and columns 1 to boardSize, so both arrays need boardSize + 1 entries per
     * dimension. It keeps the empty cell (evaluate() == 0) with the strictly largest total. Ties
     * keep the first cell in row order. If no total exceeds 0, the default Move is returned.
     */
    Move findMaxValuePoint(int color, Square[][] occupancy, Square[][] scores) {
        int max = 0;
        Move point = new Move();
        for (byte i = 1; i < board.boardSize + 1; i++) {
            for (byte j = 1; j < board.boardSize + 1; j++) {
                if (occupancy[i][j].evaluate() == 0) {
                    if (scores[i][j].total > max) {
                        max = scores[i][j].total;
                        point.x = i;
                        point.y = j;
                    }
                }
            }
        }
        return point;
    }

    /**
     * Adds 540 to what is left and spreads it over 10 moves.
     */
    private void resetTimer(long remain) {
        remainingTime = 540 + remain;
        remainingMoves = 10;
    }

    /**
     * Builds a seed from the current step and move history, then finds a matching opening. It
     * replays one move of that opening into a node and stores the node in the engine. Any
     * exception is logged and swallowed, so the move search still runs without a book hit.
     */
    void preloadJoseki() {
        Logger.info("inn mPreloadJoseki");
        try {
            byte color0 = board.getFirstSide();
            SearchNode toploop = new SearchNode();
            JosekiBook jboo = new JosekiBook();
            int now = 0;
            JosekiEntry[] movesin = null;
            // Without a local game the step is 0 and the history is null.
            if (game != null) {
                now = game.step;
                movesin = game.history;
            }
            Logger.info("##step = " + now);
            String nowseed = GameRecord.computeSeed(now, movesin);
            int myid = JosekiLoader.findOpeningMatch(jboo, nowseed, now);
            Logger.info("##nowseed = " + nowseed);
            if (myid < 0) {
                return;
            }
            // If the step is 5 and the number parsed from the entry name is 3, the offset is 2 and
            // only the move range [2, 3) is replayed.
            int offset = now - JosekiLoader
                    .parseSuffixNumber(JosekiBook.name[myid]);
            toploop = JosekiLoader.replayMovesRange(offset, offset + 1, COMPUTER_SIDE,
                    JosekiBook.MOVE_SEQUENCES[myid]);
            if (toploop.rtn) {
                engine.store(toploop, true, COMPUTER_SIDE, 3, 0, (byte) -1, 3000);
                engine.printLevels((byte) 0, (byte) 3);
            }

        } catch (Exception ex) {
            Logger.info("no such file ");
        }
    }

    /**
     * Uses a fixed budget of 30 × 1000.
     */
    private Move searchMove(byte color, Move myHistoryMove) {
        return searchMoveWithTime(color, myHistoryMove, 30 * 1000);
    }

    private Move searchMoveWithTime(byte color, Move myHistoryMove,
                                    long tryTimeInsecond) {
        byte[][] points = new byte[2][2];
        int[] val = new int[2];
        // At most 2 points fit the arrays. The first one that differs from myHistoryMove is
        // returned at once, after endRound.
        byte wret = engine.findCandidates(color, points, val, (byte) 2, 3000);
        for (byte wi = 0; wi < wret; wi++) {
            Logger.info("V(win):"
                    + AppUtil.positionName(points[wi][0], points[wi][1]) + "  "
                    + val[wi]);
            Move win = new Move(points[wi][0], points[wi][1]);
            if (win.x != myHistoryMove.x || win.y != myHistoryMove.y) {
                engine.endRound();
                return win;
            }
        }
        boolean attacker = false;
        // The difficulty sets the limit. For example, difficulty 5 gives 18, so the own attack
        // gets 6 and the opponent check gets 3.
        long dynamicMaxTryTime = getTimeLimit();

        byte opponent = GameBoard.getOpponentSide(color);
        Square ptr[][] = board.getBoardFor(color);
        Square opp[][] = board.getOpponentBoard(color);

        // The threat summary serves both the immediate win or block choice below and the
        // chooseMove fallback. It is computed outside the try so the catch block can use it.
        Candidate nint = board.scanBoard(color, opp, ptr, myHistoryMove);
        try {
            engine.endRound();

            boolean useWinner = false;
            byte po1 = 0;
            byte po2 = 0;
            int maxSerial = (int) dynamicMaxTryTime / 3;
            int for1 = (int) dynamicMaxTryTime / 6;
            Logger.info("attack & defend limit time->" + maxSerial + ":" + for1);
            Date now = new Date();
            // Zeroed before any attack search. Candidate selection and the loops after the
            // candidate loop read defendPoints and defendScores up to this count.
            solver.defendCount = 0;

            // Step 4 skips every immediate check and leaves attacker false. Otherwise a
            // board-reported win takes point 1, then point 2, before any search runs.
            if (stepNumber == 4) {
                attacker = false;
                Logger.info("nowstep ->" + stepNumber);
            } else if (board.opponentCanWin(nint)) {
                useWinner = true;
                po1 = nint.row1;
                po2 = nint.col1;
                Logger.info("computer wins the game!!!!");
            } else if (board.ownCanWin(nint)) {
                useWinner = true;
                po1 = nint.row2;
                po2 = nint.col2;
                Logger.info("defend 4");
            } else {
                byte mController = 0;

                SearchNode cur = new SearchNode();

                Move attackMove = new Move();
                // The computer's own forced attack from the current position. Success ends the
                // step with that move.
                if (serialAttack(color, attackMove, attackDepth, cur, mController, maxSerial,
                        true) == true) {
                    Logger.info("SERIAL ATTACK: you are dying after "
                            + serialStep + " step(s)");
                    po1 = attackMove.x;
                    po2 = attackMove.y;
                    Logger.info("Computer takes move of " + AppUtil.positionName(po1, po2));
                    useWinner = true;
                } else {
                    Logger.debug("serial attack failed ");
                    // A child node where the computer passes (0,0). It asks whether the opponent
                    // could then force a win.
                    SearchNode next = GameEngine.child(cur, color, 0, 0);

                    // Early steps set attacker without searching. Later steps set it when the
                    // opponent's forced win exists or the clock ran out, so every candidate below
                    // gets an opponent-attack test.
                    if (stepNumber <= 6) {
                        attacker = true;
                        Logger.info("nowstep ->" + stepNumber);
                    } else if (serialAttack(opponent, attackMove, defendDepth, next,
                            mController, for1, false)) {
                        Logger.info("If Computer pass, man can win by "
                                + AppUtil.positionName(attackMove.x, attackMove.y));
                        attacker = true;
                    } else if (Clock.isExpired()) {
                        attacker = true;
                    }
                }
            }
            if (useWinner) {
                return new Move(po1, po2);
            }

            // Candidates and any defend points appended later share these 256 slots.
            byte[][] bestPoints = new byte[256][2];

            int[] values = new int[256];

            PlayerState ownState = new PlayerState(board, color);

            PlayerState oppState = new PlayerState(board, opponent);

            int[] va = new int[256];
            // Fills bestPoints and va and returns how many were chosen. va is only logged.
            int count = board
                    .selectCandidateMoves(color, bestPoints, ownState, oppState,
                            solver.defendPoints, solver.defendCount, attacker, va);

            PositionRecord[][] mine = new PositionRecord[8][6];
            PositionRecord[][] his = new PositionRecord[8][6];
            PositionRecord[][] ptr1 = new PositionRecord[8][6];
            PositionRecord[][] opp2 = new PositionRecord[8][6];

            // The history move is skipped in the loop below, so its slot keeps UNKNOWN.
            for (byte i1 = 0; i1 < count; i1++) {
                values[i1] = AppUtil.UNKNOWN;
            }

            SearchNode cur = new SearchNode();

            boolean senteWin = false;

            int every = 10;

            // Time left in milliseconds after the checks above; dividing by count and 1000 gives
            // seconds per candidate, e.g. 18000 ms over 6 points gives 3. With no candidates the
            // divisor is 2.
            long totalTicks = dynamicMaxTryTime * 1000 - ((new Date())
                    .getTime() - now.getTime());
            // With 18000 ms left and 6 candidates the budget is 3 per search. With no candidates
            // the divisor is 2.
            if (count > 0) {
                every = (int) (totalTicks / (count)) / 1000;
            } else {
                every = (int) (totalTicks / (2)) / 1000;
            }
            // These depth increases change the fields themselves, so they persist into later steps
            // until setLevel or resetLevel runs. Any defend score above -2 × tryDepth halves the
            // budget, for example above -10 when tryDepth is 5.
            if (stepNumber >= 30) {
                defendDepth = 5;

                senteDepth = 4;
                for (byte b = 0; b < solver.defendCount; b++) {
                    if (solver.defendScores[b] > (0 - 2 * AppUtil.tryDepth)) {
                        Logger.info("Have point in serial, everytime/2");
                        every = every / 2;
                        break;
                    }
                }
            }
            Logger.info("next try time->" + every);

            // Each candidate is placed with saveBoardState and must be undone with undoPlacement
            // before every continue or break. That keeps the board and the mine/his snapshots
            // consistent for the next candidate.
            for (byte i = 0; i < count; i++) {
                byte po = bestPoints[i][0];
                byte po11 = bestPoints[i][1];

                if (po != myHistoryMove.x || po11 != myHistoryMove.y) {
                    Logger.info("===================>>>>Computer try:("
                            + i + ")" + AppUtil.positionName(po, po11) + " time is " + every);

                    board.saveBoardState(po, po11, color, mine, his);

                    SearchNode next = GameEngine.child(cur, color, po, po11);

                    Move attackMove = new Move();
                    Move attackMove1 = new Move();

                    int nowmines = 0;

                    if (attacker) {
                        if (serialAttack(opponent, attackMove1, defendDepth, next, (byte) 0,
                                every, false) == true) {

                            // The opponent wins, so the value is negative and gets less negative
                            // the later the win comes. For example, score 3000 at step 2 gives
                            // -2980. The +100 below applies when the opponent's cell has
                            // reachedStage12.
                            values[i] = 0 - attackMove1.score + (serialStep * 10);

                            Logger.info("=============>>>>defender win:"
                                    + AppUtil.positionName(attackMove.x, attackMove.y)
                                    + "set value->" + values[i]);

                            board.undoPlacement(po, po11, mine, his);
                            if (opp[po][po11].reachedStage12()) {
                                values[i] += 100;
                                Logger.info("HERE obviously" + AppUtil.positionName(po, po11) + opp[po][po11].total);
                            }
                            continue;

                        } else {
                            // The search ran out of time, so an opponent win is assumed. The base
                            // value is timeoutValue + serialStep × 10, minus the opponent's score.
                            // A score over 2800 has 200 added back, for example 3000 becomes
                            // -2800.
                            if (Clock.isExpired()) {
                                Logger.info("=============>>>>time over, assume defender win:"
                                        + AppUtil.positionName(attackMove.x, attackMove.y));
                                values[i] = AppUtil.timeoutValue + serialStep * 10;
                                if (attackMove1.score > 0) {
                                    if (attackMove1.score > 2800) {
                                        values[i] = values[i] - attackMove1.score + 200;       //add a premium
                                    } else {
                                        values[i] -= (attackMove1.score);
                                    }
                                }
                                board.undoPlacement(po, po11, mine, his);
                                continue;
                            }
                            Logger.info("point " + AppUtil.positionName(po, po11) + "->" + attackMove1.score);
                            // Only a positive opponent score is kept as a penalty for this
                            // candidate.
                            if (attackMove1.score > 0) {
                                nowmines = attackMove1.score;
                            } else {
                                nowmines = 0;
                            }
                        }
                    }

                    Logger.info("Opponent evaluation" + attackMove1.score);

                    // The opponent passes here, which tests whether the candidate threatens a
                    // forced win that must be answered.
                    SearchNode passed = GameEngine.child(next, opponent, 0, 0);

                    if (serialAttack(color, attackMove, senteDepth, passed, (byte) 1, every,
                            allowPass) == true) {
                        Logger.info("SENTE!");

                        // A sente candidate starts at 3000. The code then tries up to 20
                        // neighbouring replies on empty opponent cells. Each reply that still
                        // loses to the attack increments candi and caps the value at that attack's
                        // score. The first reply that holds sets the value to at most its score +
                        // candi and ends the scan.
                        values[i] = 3000;
                        int hissnake = 0;

                        byte total = 20;
                        byte[][] bestPoints2 = new byte[total][2];
                        total = board.collectNeighbourMoves(color, ptr, po, po11, bestPoints2);
                        int candi = 0;
                        for (byte k = 0; k < total; k++) {
                            byte defX = bestPoints2[k][0];
                            byte defY = bestPoints2[k][1];
                            if (opp[defX][defY].evaluate() == 0) {
                                Logger.info("====>assume defend:"
                                        + AppUtil.positionName(defX, defY));

                                board.saveBoardState(defX, defY, opponent, ptr1, opp2);

                                SearchNode defended = GameEngine.child(next, opponent, defX, defY);

                                attackMove = new Move();
                                if (serialAttack(color, attackMove, senteDepth, defended, (byte) 1,
                                        every, allowPass) == true) {
                                    Logger.info("small win:" + attackMove.score);
                                    candi++;
                                    board.undoPlacement(defX, defY, ptr1, opp2);

                                    if (values[i] > attackMove.score) {
                                        values[i] = attackMove.score;
                                    }
                                    continue;
                                } else {
                                    Logger.info("defender ok:"
                                            + AppUtil.positionName(defX, defY));
                                    board.undoPlacement(defX, defY, ptr1, opp2);
                                    if ((values[i] + candi) > attackMove.score) {
                                        values[i] = attackMove.score + candi;
                                    }
                                    Logger.info("assign value:" + attackMove.score + " to " + values[i]);
                                    break;
                                }
                            }
                        }
                        // attackMove now refers to the last reply searched, or to the sente search
                        // if no reply was empty. A score above 2500 ends the candidate loop and
                        // skips the defend-point pass. Later candidates keep UNKNOWN.
                        if (attackMove.score > 2500) {
                            senteWin = true;
                            board.undoPlacement(po, po11, mine, his);
                            break;
                        }
                        Logger.info("now defender back" + nowmines);
                        // With tryDepth 5 the threshold is 20. A penalty of 10 then adds 80 - 10 =
                        // 70, while a penalty of 30 subtracts 30.
                        if (nowmines < AppUtil.tryDepth * 4) {
                            values[i] = values[i] + 8 * 10 - nowmines;
                        } else {
                            values[i] -= nowmines;
                        }
                        Logger.info("========>value of the point(SENTE):" + values[i]);
                    } else {
                        // Without attacker, nowmines is always 0 here, so the value is the own
                        // score minus 80. With attacker, it is the negated opponent score minus
                        // 40.
                        if (!attacker) {
                            values[i] = attackMove.score - nowmines - 8 * 10;
                        } else {
                            values[i] = (0 - attackMove1.score) - 4 * 10;
                        }
                        Logger.info("set evaluation(NOTSENTE):" + values[i] + " " + attackMove1.score);
                    }
                    board.undoPlacement(po, po11, mine, his);
                }
            }
            boolean selected = false;
            // Defend scores above -2800 lose 120 when the own cell has hasMediumState and a total
            // below scoreTable[9] + scoreTable[2]. Otherwise they gain 80.
            for (byte i = 0; i < solver.defendCount; i++) {
                if (solver.defendScores[i] > -2800) {
                    if (ptr[solver.defendPoints[i][0]][solver.defendPoints[i][1]].hasMediumState()
                            && ptr[solver.defendPoints[i][0]][solver.defendPoints[i][1]].total < GameBoard.scoreTable[9] + GameBoard.scoreTable[2]) {
                        solver.defendScores[i] -= 2 * 6 * 10;
                    } else {
                        solver.defendScores[i] += 8 * 10;
                    }
                }
            }
            // pack the score together with the point total so that sorting breaks ties by total
            for (byte i = 0; i < solver.defendCount; i++) {
                solver.defendScores[i] = solver.defendScores[i]
                        * 100000 + opp[solver.defendPoints[i][0]][solver.defendPoints[i][1]].total;
            }
            board.sortByScore(solver.defendPoints, solver.defendCount, solver.defendScores);
            Logger.info("NEXT CHECK TOPLEVEL" + attacker);
            // Walks the sorted defend points, skipping the history move and existing candidates.
            // With attacker, a point the opponent still beats is skipped, and a timed-out point is
            // appended with a timeout value. The first point that passes is appended with its
            // unpacked score, which ends the walk.
            if (!senteWin) {
                for (byte i = 0; i < solver.defendCount; i++) {
                    byte po12 = solver.defendPoints[i][0];
                    byte po21 = solver.defendPoints[i][1];

                    if (po12 == myHistoryMove.x && po21 == myHistoryMove.y) {
                        continue;
                    } else if (AppUtil.containsPoint(po12, po21, bestPoints, count)) {
                        continue;
                    } else if (attacker) {
                        Logger.info("===================>>>>test Computer try:"
                                + AppUtil.positionName(po12, po21));
                        board.saveBoardState(po12, po21, color, mine, his);
                        SearchNode next = GameEngine.child(cur, color, po12, po21);

                        Move attackMove = new Move();

                        if (serialAttack(opponent, attackMove, defendDepth, next, (byte) 0,
                                every, false) == true) {
                            Logger.info("=============>>>>defender win not serial attack!!!:"
                                    + AppUtil.positionName(attackMove.x, attackMove.y));
                            board.undoPlacement(po12, po21, mine, his);
                            continue;
                        } else if (Clock.isExpired()) {
                            Logger.info("=============>>>>defender win not serial attack!!!:"
                                    + AppUtil.positionName(attackMove.x, attackMove.y));
                            Logger.info("This time opponent value->" + attackMove.score);
                            bestPoints[count][0] = solver.defendPoints[i][0];
                            bestPoints[count][1] = solver.defendPoints[i][1];
                            values[count] = AppUtil.timeoutValue + serialStep * 10;
                            if (attackMove.score > 0) {
                                if (attackMove.score > 2800) {
                                    values[count] = values[count] - attackMove.score + 200;       //add a premium
                                } else {
                                    values[count] -= (attackMove.score);
                                }
                            }

                            count++;
                            board.undoPlacement(po12, po21, mine, his);
                            continue;
                        }

                        board.undoPlacement(po12, po21, mine, his);
                        Logger.info("Opponent's value->" + attackMove.score);
                    }
                    bestPoints[count][0] = solver.defendPoints[i][0];
                    bestPoints[count][1] = solver.defendPoints[i][1];
                    values[count] = (solver.defendScores[i]
                            - opp[solver.defendPoints[i][0]][solver.defendPoints[i][1]].total) / 100000;
                    count++;
                    break;
                }
            }

            // A value above -10000 that beats the best so far replaces it. An equal value is
            // replaced when the opponent's cell total is larger. The first value outside ±2800 is
            // taken even when it is -10000 or lower.
            int maxmines = -10000;
            Logger.debug("current evaluation:" + maxmines);

            Logger.info("serial attack point->");
            for (byte k = 0; k < solver.defendCount; k++) {
                Logger.info("Values of " + AppUtil.positionName(solver.defendPoints[k][0], solver.defendPoints[k][1]) + ":"
                        + solver.defendScores[k] / 100000);
            }
            Logger.info("NEXT is the values be thought");
            Move nowpoint = new Move();
            for (byte k = 0; k < count; k++) {
                // The x coordinate is made non-negative before it indexes opp below.
                bestPoints[k][0] = (byte) Math.abs(bestPoints[k][0]);
                Logger.info("Values of " + AppUtil.positionName(bestPoints[k][0], bestPoints[k][1])
                        + ":" + values[k] + "  =  " + va[k]);
                if (values[k] > 2800 || values[k] < (-2800)) {
                    if (!selected) {
                        maxmines = values[k];
                        nowpoint.x = bestPoints[k][0];
                        nowpoint.y = bestPoints[k][1];
                        selected = true;
                    }
                }
                if (values[k] > maxmines) {
                    selected = true;
                    nowpoint.x = bestPoints[k][0];
                    nowpoint.y = bestPoints[k][1];
                    maxmines = values[k];
                } else if (values[k] == maxmines && opp[bestPoints[k][0]][bestPoints[k][1]].total > opp[nowpoint.x][nowpoint.y].total) {
                    selected = true;
                    nowpoint.x = bestPoints[k][0];
                    nowpoint.y = bestPoints[k][1];
                }
            }

            // If no value qualified, nowpoint is still the default Move, and the threat summary
            // picks instead.
            if (selected) {
                Logger.info("select a point of " + maxmines + " "
                        + AppUtil.positionName(nowpoint.x, nowpoint.y));
            } else {
                Logger.info("select a experience point of "
                        + AppUtil.positionName(nowpoint.x, nowpoint.y));
                nowpoint = chooseMove(nint);
            }

            // Level 2 gets one more own attack, up to depth 20, when no decisive value was found.
            // serialAttack passes 1000 × 36000 to Clock.start. A success overrides the chosen
            // point.
            if (maxmines < 2800 && level == 2) {
                Move attackMove = new Move();
                int additionaltime = 36000;
                if (serialAttack(color, attackMove, (byte) 20, cur,
                        (byte) 0, additionaltime, true) == true) {
                    Logger
                            .info("SERIAL ATTACK: you are dying after "
                                    + serialStep
                                    + " step(s)");
                    Logger.info("Computer takes move of " + AppUtil.positionName(po1, po2));
                    return attackMove;
                }
            }
            Logger.debug(GameBoard.sideName(color) + ":=====================END A STEP===================");
            return nowpoint;
        } catch (Exception ex) {

            game.replayAll(board.getFirstSide());
            Logger.info("EXCEPTION !!!!");
            return chooseMove(nint);
        }
    }

    void log(int tryDepth, String s) {
    }

    /**
     * Acts only when the current level is 1, copying the board difficulty into all three depths.
     */
    void resetLevel(byte l) {
        if (level == 1) {
            System.out.println("reset level");
            attackDepth = board.difficulty;
            defendDepth = board.difficulty;
            senteDepth = board.difficulty;
        }
    }

    /**
     * Difficulty 5 gives 18 and difficulty 9 gives 90. Every other value gives 6. This drives the
     * progress thread and the split of time between the attack searches.
     */
    long getTimeLimit() {
        long time = 0;
        switch (board.difficulty) {
            case 1: {
                time = 6;
                break;
            }
            case 3: {
                time = 6;
                break;
            }
            case 5: {
                time = 18;
                break;
            }
            case 9: {
                time = 90;
                break;
            }
            default: {
                time = 6;
            }
        }
        return time;
    }

    /**
     * Level 1 gets 719400 over 57 moves, uses the difficulty for all depths and forbids passing.
     * Other levels get 59400 over 3 moves, a defend depth of 3 and passing. board.difficulty must
     * already be set.
     */
    void setLevel(byte l1) {
        level = l1;
        if (level == 1) {
            remainingTime = 719400;
            remainingMoves = 57;

            attackDepth = board.difficulty;
            defendDepth = board.difficulty;
            senteDepth = board.difficulty;
            allowPass = false;
        } else {
            remainingTime = 59400;
            remainingMoves = 3;

            attackDepth = board.difficulty;
            defendDepth = 3;
            senteDepth = board.difficulty;
            allowPass = true;
        }
    }

    /**
     * Iterative deepening from depth 1 to depth, all under one Clock started at 1000 × serialTime.
     * The timeout check comes before the success check, so a win found in the iteration where time
     * ran out is reported as false. Callers tell a timeout from a real failure by calling
     * Clock.isExpired() afterwards.
     */
    boolean serialAttack(byte color, Move attackMove, byte depth,
                         SearchNode cur, byte mController, int serialTime, boolean allowPass) {
        Logger.info("serial engine in :" + GameBoard.sideName(color));
        PlayerState ownState = new PlayerState(board, color);
        PlayerState oppState = new PlayerState(board, GameBoard.getOpponentSide(color));
        boolean attacker = false;
        Clock.start(1000 * serialTime);
        engine.setDepth((byte) 20);
        for (serialStep = 1; serialStep <= (depth); serialStep++) {
            engine.setDepth(depth);
            Logger.info("=====LOOP:" + serialStep + "=======");

            // Each pass searches with serialStep as the depth and serialStep + mController as the
            // second limit. attackMove receives the move and its score.
            attacker = solver.searchAttack(color, cur, attackMove, serialStep,
                    (byte) (serialStep + mController), ownState, oppState, allowPass, mController,
                    (byte) -1, (byte) -1, true);

            if (Clock.isExpired()) {
                Logger.info("Break of time out->" + serialStep);
                break;
            }

            if (attacker) {
                Logger.info("can win in " + AppUtil.positionName(attackMove.x, attackMove.y));
                return true;
            }
        }
        Logger.info("can not win->" + attackMove.score + " ? " + (ownState.score() - oppState.score()));
        return false;
    }

    /**
     * Tries the threat summary's cases in a fixed order. Both found1 cases choose point 5: a
     * score5 of at least 100000, or a lead of HIGH_GAIN. A HIGH_GAIN lead under found2 takes point
     * 4, and found3 takes point 3. After that it tries hasStrongOpen, then found2, and finally
     * point 2.
     */
    Move chooseMove(Candidate nint) {
        byte po1;
        byte po2;
        if (nint.found1 && nint.score5 >= 100000) {
            po1 = nint.row5;
            po2 = nint.col5;
            Logger.debug("MUST defend ");
        } else if (nint.found1 && (nint.score1 - nint.score2) >= GameBoard.HIGH_GAIN) {
            po1 = nint.row5;
            po2 = nint.col5;
            Logger.debug("Active defend ");
        } else if (nint.found2 && (nint.score2 - nint.score1) >= GameBoard.HIGH_GAIN) {
            po1 = nint.row4;
            po2 = nint.col4;
            Logger.debug("Active attack");
        } else if (nint.found3) {
            po1 = nint.row3;
            po2 = nint.col3;
            Logger.debug("both");
        } else {
            if (board.hasStrongOpen(nint)) {
                po1 = nint.row5;
                po2 = nint.col5;
                Logger.debug("New defend ");
            } else if (nint.found2) {
                po1 = nint.row4;
                po2 = nint.col4;
                Logger.debug("New attack");
            } else {
                po1 = nint.row2;
                po2 = nint.col2;
                Logger.debug("I don't know,so i do defending");
            }
        }
        return new Move(po1, po2);
    }

}
