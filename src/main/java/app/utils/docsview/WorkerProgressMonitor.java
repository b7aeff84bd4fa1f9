package app.utils.docsview;

import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * Watches a background task while its future runs and reports the task's progress to a status
 * sink, as long as the operation it belongs to is still the sink's current one. Ending the
 * operation is left to the task's own callbacks.
 */
public class WorkerProgressMonitor implements Runnable {

	private static final long POLL_INTERVAL_MS = 250;

	private final StatusSink sink;
	private final ViewOptions task;
	private final Future<?> future;
	private volatile DocsViewEvent progressInfo;

	private WorkerProgressMonitor(StatusSink sink, ViewOptions task, Future<?> future, DocsViewEvent progressInfo) {
		this.sink = sink;
		this.task = task;
		this.future = future;
		this.progressInfo = progressInfo;
	}

	/**
	 * Starts watching the task on a thread of its own.
	 */
	public static WorkerProgressMonitor monitor(StatusSink sink, ViewOptions task, Future<?> future, DocsViewEvent event) {
		WorkerProgressMonitor monitor = new WorkerProgressMonitor(sink, task, future, event);
		NamedThread thread = new NamedThread(monitor, "WorkerProgressMonitor");
		// As a daemon, the thread never keeps the JVM alive on exit.
		thread.setDaemon(true);
		thread.start();
		return monitor;
	}

	/**
	 * Reports further progress for the given operation, e.g. when a chain of tasks moves on.
	 */
	public void setProgressInfo(DocsViewEvent progressInfo) {
		this.progressInfo = progressInfo;
	}

	@Override
	public void run() {
		// Sizes start at -1 so that the first poll always reports, even when the sizes are 0.
		long lastDone = -1;
		long lastTotal = -1;
		// Polling stops once the future is done; progress made after the last poll is not
		// reported.
		while (!future.isDone()) {
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				// An interrupt ends the monitoring without a final report.
				return;
			}
			if (sink == null || task == null) {
				continue;
			}
			// The volatile field is read once, so a concurrent setProgressInfo cannot change the
			// event between the null check and its use.
			DocsViewEvent event = progressInfo;
			// Without an event, progress is reported without checking which operation is current.
			if (event != null && !sink.isActiveOperation(event)) {
				continue;
			}
			long done = task.getProcessedSize();
			long total = task.getTotalSize();
			if (done != lastDone || total != lastTotal) {
				lastDone = done;
				lastTotal = total;
				try {
					sink.updateProgress(done, total);
				} catch (RuntimeException e) {
					Logger.debug(e);
				}
			}
		}
	}
}
