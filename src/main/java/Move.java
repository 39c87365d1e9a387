class Move implements Cloneable {

    byte x;
    byte y;
    byte flag;
    int score;

    Move(byte x, byte y)
    {
        // Both constructors start flag at NO_MOVE (-1).
        flag = AppUtil.NO_MOVE;
        this.x = x;
        this.y = y;
    }

    Move()
    {
        flag = AppUtil.NO_MOVE;
    }

    /**
     * A shallow copy; all fields are primitives.
     */
    public Move copy()
    {
        try {
            return (Move)clone();
        }
        catch(Exception exception) { }

		return null;
    }
}
