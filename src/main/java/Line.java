/**
 * One spoke of a Square (first compiling version; issue 3 fills it in).
 */
class Line {
	byte depth14;
	byte depth15;
	byte depth16;

	void setDepth(int n) {
		depth16 = (byte) n;
	}

	byte altDepth() {
		return (byte) ((depth15 + 1) / 2 + 2);
	}

	static byte openEnds(byte kind) {
		return (byte) (kind % 2 == 0 ? kind : kind + 3);
	}

	boolean checkEqual(Line other) {
		return depth14 == other.depth14 && depth15 == other.depth15 && depth16 == other.depth16;
	}
}
