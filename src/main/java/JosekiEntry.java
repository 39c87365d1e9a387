class JosekiEntry {

    Move lastMove;
	Move previousMove;
    Move current;
    /**
     * Only the 8 by 6 arrays are allocated; every element starts null.
     */
    PositionRecord cellsA[][] = new PositionRecord[8][6];
    PositionRecord cellsB[][] = new PositionRecord[8][6];
    PositionRecord cellsC[][] = new PositionRecord[8][6];
    PositionRecord cellsD[][] = new PositionRecord[8][6];

    public JosekiEntry()
    {
        current = new Move();
        lastMove = new Move();
        previousMove = new Move();
        bestMove = new Move();
        secondBest = new Move();
    }

    Move bestMove;
    Move secondBest;
}
