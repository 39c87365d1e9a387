/**
 * Holds a cell's x and y with next and prev links for chaining cells in a list; every constructor
 * leaves both links null.
 */
class CellNode implements Cloneable
{

	byte x;
	byte y;

    CellNode()
    {
        next = null;
    }

    CellNode(byte x, byte y)
    {
        next = null;
        this.x = x;
        this.y = y;
        next = null;
    }

    CellNode next;
    CellNode prev;
}
