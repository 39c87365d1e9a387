/**
 * Holds a board coordinate with a limit byte and a score. copy returns a shallow clone, or null if
 * clone throws.
 */
class Move implements Cloneable {

    byte x;
    byte y;
    byte limit;
    int score;

    Move(byte x, byte y)
    {
        // Both constructors start limit at NO_MOVE (-1).
        limit = AppUtil.NO_MOVE;
        this.x = x;
        this.y = y;
    }

    Move()
    {
        limit = AppUtil.NO_MOVE;
    }

    public Move copy()
    {
        try {
            return (Move)clone();
        }
        catch(Exception exception) { }

		return null;
    }
}
