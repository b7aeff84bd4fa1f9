/*
 * Each callback hops to the UI thread through asyncExecOnUiThread and drops the outcome if the
 * view no longer treats this query as its active operation, so a stale query cannot overwrite a
 * newer one's results.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;

import app.utils.CursorResult;
import app.utils.cursor.CursorListener;

/**
 * Forwards cursor callbacks to the view on the UI thread, ignoring those for a query that is no longer current.
 */
class QueryCallbackAdapter implements CursorListener {
	final DocsViewListener view;
    final DocsViewEvent query;
    /**
     * Passed to showResult as the scroll-to-top flag when the query completes.
     */
    final boolean flag;
    final MongoDocumentEditor context;
	QueryCallbackAdapter(MongoDocumentEditor context, DocsViewListener view2, DocsViewEvent query2, boolean scrollToTop) {
        this.context = context;
        this.view = view2;
        this.query = query2;
        this.flag = scrollToTop;
    }

    @Override
    public void onDone(CursorResult results) {
        final DocsViewListener view = this.view;
        final DocsViewListener view2 = this.view;
        final DocsViewEvent query = this.query;
        final boolean flag = this.flag;
        view.asyncExecOnUiThread(() -> {
            if (!view2.isActiveOperation(query)) {
                return;
            }
            // Results are tagged with the query that produced them before display, and the
            // operation is ended only after they are shown.
            results.setFilter(query);
            view2.showResult(results, flag);
            view2.finishOperation();
        });
    }

    @Override
    public void onInterrupted(CursorResult results) {
        final DocsViewListener view = this.view;
        final DocsViewListener view2 = this.view;
        final DocsViewEvent query = this.query;
        view.asyncExecOnUiThread(() -> {
            // Logged before the staleness check, so every interruption is logged even when its
            // partial results are discarded.
            Logger.debug("Query aborted");
            if (!view2.isActiveOperation(query)) {
                return;
            }
            // Partial results are handed on without calling finishOperation here.
            view2.onResultsReady(results);
        });
    }

    @Override
    public void onError(CursorResult partial, final Throwable error) {
        final DocsViewListener view = this.view;
        final DocsViewListener view2 = this.view;
        final DocsViewEvent query = this.query;
        view.asyncExecOnUiThread(() -> {
            // Only the error path checks for disposal before touching the view.
            if (view2.isDisposed()) {
                return;
            }
            if (!view2.isActiveOperation(query)) {
                return;
            }
            view2.onResultsError(partial, error);
        });
    }
}
