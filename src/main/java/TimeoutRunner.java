/**
 * Runs a TimeoutIF on its own thread within a time limit.
 */
class TimeoutRunner {
	TimeoutIF task;
	long millis;

	TimeoutRunner(TimeoutIF task, long millis) {
		this.task = task;
		this.millis = millis;
	}

	/**
	 * Waits at most millis for the task. Past that it cancels the task and throws; an exception
	 * of the task itself is thrown on.
	 */
	void exec() throws Exception {
		// An array, so the task thread can hand its exception back. join makes the write visible
		// here once the thread has ended.
		final Exception[] failure = new Exception[1];
		Thread t = new Thread(() -> {
			try {
				task.exec();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		t.setDaemon(true);
		t.start();
		// With millis 0, join waits without a limit.
		t.join(millis);
		if (t.isAlive()) {
			task.cancel();
			// The task thread may still run after the throw; as a daemon it does not keep the JVM
			// alive.
			t.interrupt();
			throw new Exception("timed out after " + millis + " ms");
		}
		if (failure[0] != null)
			throw failure[0];
	}

	/**
	 * Starts exec on another thread and returns at once; its outcome is dropped.
	 */
	void exec_nowait() {
		// Any exception, the timeout included, is swallowed.
		Thread t = new Thread(() -> {
			try {
				exec();
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
