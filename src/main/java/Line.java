/**
 * One spoke of a Square: what lies from the cell in one of the eight directions, for the side
 * whose board holds the Square. GameBoard.applyStoneMove and applyBlockingStone keep it up to date.
 */
class Line {
	/** Twice the own stones touching the cell, so the first empty cell past them is depth14 / 2 + 1 away. */
	byte depth14;
	/** The count with one gap allowed: 2 * stones - 1 (odd, at most 5) when stones follow one empty cell and that beats depth14, else depth14 (Square.normalize caps it at 8). */
	byte depth15;
	/** Distance to the nearest blocker (opponent stone within five cells, else the board edge). */
	byte depth16;

	void setDepth(int n) {
		depth16 = (byte) n;
	}

	/** Distance of the second gap, past the stones after the first one. */
	byte altDepth() {
		// Example: depth15 5 (two stones, a gap, one stone) gives (5 + 1) / 2 + 2 = 5.
		return (byte) ((depth15 + 1) / 2 + 2);
	}

	/** Twice the cells the pattern kind spans (even kind: kind; odd kind: kind + 3). */
	static byte openEnds(byte kind) {
		// Example: kind 4 gives 4, kind 3 gives 6.
		return (byte) (kind % 2 == 0 ? kind : kind + 3);
	}

	boolean checkEqual(Line other) {
		return depth14 == other.depth14 && depth15 == other.depth15 && depth16 == other.depth16;
	}
}
