/**
 * Runs a TimeoutIF within a time limit (first compiling version; issue 5 fills it in).
 */
class TimeoutRunner {
	TimeoutIF task;
	long millis;

	TimeoutRunner(TimeoutIF task, long millis) {
		this.task = task;
		this.millis = millis;
	}

	void exec() throws Exception {
		task.exec();
	}

	void exec_nowait() {
	}
}
