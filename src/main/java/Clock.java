import java.awt.Panel;

/**
 * Each side's playing time, and the search's time budget (first compiling version; issue 5
 * fills it in).
 */
class Clock extends Panel {
	static long deadline;

	static void start(long millis) {
		deadline = System.currentTimeMillis() + millis;
	}

	static boolean isExpired() {
		return System.currentTimeMillis() > deadline;
	}

	static boolean isTimeUp() {
		return isExpired();
	}

	void setSide(int side) {
	}

	void setTurn(int side) {
	}

	void setRunning(boolean running) {
	}
}
