/*
 * Passes each cursor outcome to a documents view by queuing work on its UI thread. That work is
 * dropped unless the operation named by the stored event is still the active one, so late results
 * from replaced queries are ignored.
 */
package t3.eldanex.gui.profiler;

import org.pmw.tinylog.Logger;

import app.utils.CursorResult;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsViewListener;
import app.utils.cursor.CursorListener;

/**
 * Passes the cursor outcome (done, interrupted, failed) to the documents view on the UI thread.
 */
class QueryProfilerCallback implements CursorListener {
	final DocsViewListener listener;
	final DocsViewEvent event;
	final ProfilerService service;

	QueryProfilerCallback(ProfilerService documentLoadingService, DocsViewListener documentsPanel,
                                                            DocsViewEvent filter) {
		this.listener = documentsPanel;
		this.event = filter;
		this.service = documentLoadingService;
	}

	@Override
	public void onDone(CursorResult result) {
		listener.asyncExecOnUiThread(() -> {
			if (!listener.isActiveOperation(event)) {
				return;
			}
			result.setFilter(event); // Keep new filter in the result
			listener.showResult(result, false);
			// Only a finished cursor calls finishOperation here. Interrupted and failed cursors
			// pass their result to onResultsReady or onResultsError instead.
			listener.finishOperation();
		});
	}

	@Override
	public void onInterrupted(CursorResult result) {
		listener.asyncExecOnUiThread(() -> {
			Logger.debug("Query aborted"); //$NON-NLS-1$
			if (!listener.isActiveOperation(event)) {
				return;
			}

			listener.onResultsReady(result);
		});
	}

	@Override
	public void onError(CursorResult result, Throwable error) {
		listener.asyncExecOnUiThread(() -> {
			// On the error path, a disposed view is left alone before any other check is made.
			if (listener.isDisposed()) {
				return;
			}

			if (!listener.isActiveOperation(event)) {
				return;
			}

			listener.onResultsError(result, error);
		});
	}
}
