/*
 * Future that runs an analysis task. On cancel it sets the task's own cancelled flag before
 * cancelling normally, so the task's document loop stops even when the thread is never
 * interrupted.
 */
package app.analysis;

import java.util.concurrent.FutureTask;

import org.pmw.tinylog.Logger;

import app.analysis.task.AnalysisTask;

class AnalysisFuture extends FutureTask {
	final AnalysisTask analysisTask;
	final AnalysisManager manager;

	AnalysisFuture(final AnalysisManager manager, final Runnable runnable, final Object result, final AnalysisTask analysisTask) {
		super(runnable, result);
		this.manager = manager;
		this.analysisTask = analysisTask;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		Logger.debug("Cancelling schema analysis");
		analysisTask.cancel();
		return super.cancel(mayInterruptIfRunning);
	}
}
