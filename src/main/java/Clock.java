import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * The clock row of the side panel: each side's playing time as minutes:seconds after a black
 * and a white stone; only the time of the side to move runs. The static part is the search's
 * time budget.
 */
class Clock extends Panel implements Runnable {
	/**
	 * Shared by every Clock: the end of the current search's time budget, set by start and read by
	 * isExpired. It stays 0 until start runs.
	 */
	static long deadline;

	long manTime, computerTime;
	int side = AppUtil.TURN_COMPUTER;
	int turn;
	// when the running time of the side to move began; 0 while the clock is stopped
	long since;

	/**
	 * A daemon thread, so the repaint loop never keeps the JVM alive after the window closes.
	 */
	Clock() {
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Repaints once a second while the clock runs.
	 */
	public void run() {
		for (;;) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			// Nothing changes on screen while the clock is stopped, so there is no repaint then.
			if (since > 0)
				repaint();
		}
	}

	/**
	 * The playing time of who (TURN_MAN or TURN_COMPUTER) in ms, the running part included.
	 */
	synchronized long used(int who) {
		// Example: 30000 ms banked, the clock running for who and started 4000 ms ago gives 34000.
		long t = who == AppUtil.TURN_MAN ? manTime : computerTime;
		if (since > 0 && turn == who)
			t += System.currentTimeMillis() - since;
		return t;
	}

	/**
	 * Moves the time since `since` onto the side to move and restarts `since` at now, so no
	 * interval is counted twice. A turn that is neither side charges nobody, but the interval is
	 * still used up.
	 */
	private synchronized void charge() {
		if (since > 0) {
			long now = System.currentTimeMillis();
			if (turn == AppUtil.TURN_MAN)
				manTime += now - since;
			else if (turn == AppUtil.TURN_COMPUTER)
				computerTime += now - since;
			since = now;
		}
	}

	public void paint(Graphics g) {
		int d = 12;
		int y = (getSize().height - d) / 2;
		// The black stone always comes first at x 10; side decides whose time stands beside it.
		boolean manBlack = side == AppUtil.TURN_MAN;
		drawSide(g, 10, y, d, Color.black, used(manBlack ? AppUtil.TURN_MAN : AppUtil.TURN_COMPUTER));
		drawSide(g, 90, y, d, Color.white, used(manBlack ? AppUtil.TURN_COMPUTER : AppUtil.TURN_MAN));
	}

	private void drawSide(Graphics g, int x, int y, int d, Color c, long ms) {
		// Example: 125000 ms is s = 125 and shows "02:05". Times of 100 minutes and more print
		// more digits.
		long s = ms / 1000;
		g.setColor(c);
		g.fillOval(x, y, d, d);
		g.setColor(Color.black);
		g.drawOval(x, y, d, d);
		g.drawString(String.format("%02d:%02d", s / 60, s % 60), x + d + 4, y + d);
	}

	static void start(long millis) {
		deadline = System.currentTimeMillis() + millis;
	}

	static boolean isExpired() {
		// Strict comparison: after start(0) this turns true only once the millisecond has moved
		// on.
		return System.currentTimeMillis() > deadline;
	}

	/**
	 * The colour the man plays (TURN_MAN: black). Called as each game begins, so both times
	 * start again from zero.
	 */
	synchronized void setSide(int side) {
		this.side = side;
		manTime = computerTime = 0;
		// Restarting a running clock at now keeps time from before the reset off the new game.
		if (since > 0)
			since = System.currentTimeMillis();
		repaint();
	}

	/**
	 * The side whose time runs from now on.
	 */
	synchronized void setTurn(int side) {
		// Charge first, so the time so far goes to the side that just moved.
		charge();
		turn = side;
		repaint();
	}

	synchronized void setRunning(boolean running) {
		// Charging before the stop keeps the running part. When starting, since is 0, so charge
		// does nothing.
		charge();
		since = running ? System.currentTimeMillis() : 0;
		repaint();
	}
}
