/*
 * Polls an analysis task from its own thread and asks the manager to push progress to the tab. The
 * first push comes after 250 ms and then every 500 ms, until the task reports finished, the future
 * is cancelled or done, or the thread is interrupted.
 */
package app.analysis;

import java.util.concurrent.FutureTask;

import app.analysis.task.AnalysisTask;
import app.docs.ui.AnalysisTab;

class ProgressMonitor implements Runnable {

	private final AnalysisTask task;
	private final FutureTask future;
	private final AnalysisTab source;

	final AnalysisManager manager;

	ProgressMonitor(final AnalysisManager manager, final AnalysisTab source, final AnalysisTask task, final FutureTask future) {
		this.manager = manager;
		this.task = task;
		this.future = future;
		this.source = source;
	}

	@Override
	public void run() {
		
		try {
			
			Thread.sleep(250L);
			
			// also monitor future abortion
			while (!Thread.currentThread().isInterrupted() && !task.isFinished() && !future.isCancelled() && !future.isDone()) {
				
				manager.notifyProgress(task, source);
				
				Thread.sleep(500L);
			}
			
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the interrupted state stays visible after the loop
			// exits.
			Thread.currentThread().interrupt();
		}
		
	}
}
