/**
 * The computer's position memory (first compiling version; issue 4 fills it in).
 */
class GameEngine {

	byte foundX, foundY;
	int foundScore;
	boolean foundResult;

	static SearchNode child(SearchNode node, int side, int x, int y) {
		return null;
	}

	void store(SearchNode node, boolean result, int side, int kind, int depth, byte limit, int score) {
	}

	byte lookup(SearchNode node, int side, int kind, int depth) {
		return -2;
	}

	byte findCandidates(int side, byte[][] points, int[] scores, byte max, int threshold) {
		return 0;
	}

	int extractLine(SearchNode node, int side, int kind, byte[] points) {
		return 0;
	}

	void addMove(byte x, byte y, byte side) {
	}

	void reset() {
	}

	void endRound() {
	}

	void setDepth(byte depth) {
	}

	void dump() {
	}

	void print(byte side) {
	}

	void printLevels(byte from, byte to) {
	}
}
