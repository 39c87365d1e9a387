/**
 * Groups the current Move with Move fields and 8-by-6 PositionRecord grids for both sides before
 * and after it. The constructor creates every Move, but the grids hold only nulls.
 */
class JosekiEntry {

    Move manMoveBefore;
	Move computerMoveBefore;
    Move current;
    PositionRecord manCellsBefore[][] = new PositionRecord[8][6];
    PositionRecord computerCellsBefore[][] = new PositionRecord[8][6];
    PositionRecord manCellsAfter[][] = new PositionRecord[8][6];
    PositionRecord computerCellsAfter[][] = new PositionRecord[8][6];

    public JosekiEntry()
    {
        current = new Move();
        manMoveBefore = new Move();
        computerMoveBefore = new Move();
        manMoveAfter = new Move();
        computerMoveAfter = new Move();
    }

    Move manMoveAfter;
    Move computerMoveAfter;
}
