/**
 * The move history of a game (first compiling version; issue 5 fills it in).
 */
class GameRecord {
	JosekiEntry history[] = new JosekiEntry[256];
	boolean remote = false;

	static String computeSeed(int count, JosekiEntry moves[]) {
		return "0";
	}
}
