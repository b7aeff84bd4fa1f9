package app.utils.docsview;

/**
 * A background task that can be registered with the TaskRegistry and watched by a
 * WorkerProgressMonitor; the ViewOptions members carry its state.
 */
public interface RunnableTask extends Runnable, ViewOptions {

	/**
	 * Adapts a plain Runnable; cancelling it only marks it finished, the runnable itself runs to its
	 * end.
	 */
	static RunnableViewTask wrap(Runnable r) {
		return new RunnableViewTask() {
			private volatile boolean started = false;
			private volatile boolean finished = false;

			@Override
			public void run() {
				// This is set even for a task that was cancelled before it ran.
				started = true;
				try {
					// A cancel before the run skips the runnable entirely; a cancel during the run
					// does not stop it.
					if (!finished) {
						r.run();
					}
				} finally {
					// The task counts as finished even when the runnable throws.
					finished = true;
				}
			}

			@Override
			public boolean isStarted() {
				return started;
			}

			@Override
			public boolean isFinished() {
				return finished;
			}

			@Override
			public void cancel() {
				finished = true;
			}
		};
	}
}
