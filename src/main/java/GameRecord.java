/**
 * The move history of a game: one JosekiEntry per move, at most one per cell of the largest
 * board (15 x 15).
 */
class GameRecord {
	/**
	 * 256 slots cover the 225 cells of a 15 x 15 board.
	 */
	JosekiEntry history[] = new JosekiEntry[256];
	boolean remote = false;

	/**
	 * Even indexes hash as TURN_MAN whoever moved first. With count 0 the seed is "0".
	 */
	static String computeSeed(int count, JosekiEntry moves[]) {
		long hash = 0;
		for (int i = 0; i < count; i++)
			hash = JosekiLoader.accumulateHash(hash, moves[i].current.x, moves[i].current.y,
					i % 2 == 0 ? AppUtil.TURN_MAN : AppUtil.TURN_COMPUTER);
		return "" + hash;
	}
}
