package app.utils.docsview;

/**
 * A background task that can be registered with the TaskRegistry and watched by a
 * WorkerProgressMonitor. The ViewOptions members carry its state: isPaged is true once it started,
 * isSorted once it finished, reset cancels it, and the offsets give the work done and the total
 * work.
 */
public interface RunnableTask extends Runnable, ViewOptions {

	/**
	 * Adapts a plain Runnable; cancelling it only marks it finished, the runnable itself runs to its
	 * end.
	 */
	static RunnableTask3 wrap(Runnable r) {
		return new RunnableTask3() {
			private volatile boolean started = false;
			private volatile boolean finished = false;

			@Override
			public void run() {
				started = true;
				try {
					if (!finished) {
						r.run();
					}
				} finally {
					finished = true;
				}
			}

			@Override
			public boolean isPaged() {
				return started;
			}

			@Override
			public boolean isSorted() {
				return finished;
			}

			@Override
			public void reset() {
				finished = true;
			}
		};
	}
}
