package app.utils.docsview;

import java.util.function.BiConsumer;

import app.utils.CursorResult;
import app.utils.cursor.CursorListener;

/**
 * Hands the first document of a query result to a callback.
 */
class QueryResultCallback implements CursorListener {
	final DocsViewListener view;
	final DocsViewEvent query;
	/**
	 * Called with (document, null) on success, or with (null, error) on any failure.
	 */
	final BiConsumer callback;
	final MongoDocumentEditor owner;

	QueryResultCallback(MongoDocumentEditor owner, DocsViewListener component, DocsViewEvent query, 
			BiConsumer callback) {
		
		this.owner = owner;
		this.view = component;
		this.query = query;
		this.callback = callback;
	}
	
	@Override
	public void onDone(CursorResult result) {
		// Every callback runs later on the UI thread and drops the result if the query is no
		// longer the view's current one.
		view.asyncExecOnUiThread(() -> {
			// even out of the db call, wait until the ui gets around to it.
			if (!view.isActiveOperation(query)) {
				return;
			}
			
			// An empty result reports a not-found error. Otherwise the query is recorded as the
			// result's filter and only the first document is passed on.
			if (result.getDocument().isEmpty()) {
				callback.accept(null, new Exception("Document wasn't found."));
			} else {
				result.setFilter(query);
				callback.accept(result.getDocument().getDocument(0), null);
			}
		});
		
	}

	@Override
	public void onInterrupted(CursorResult res) {
		view.asyncExecOnUiThread(() -> {
			// even out of the db call, wait until the ui gets around to it.
			if (!view.isActiveOperation(query)) {
				return;
			}

			// notify callback of error state
			callback.accept(null, new Exception("Query aborted"));
		});
	}

	@Override
	public void onError(CursorResult res, Throwable e) {
		view.asyncExecOnUiThread(() -> {
			// even out of the db call, wait until the ui gets around to it.
			if (!view.isActiveOperation(query)) {
				return;
			}

			// notify callback of error state
			callback.accept(null, e);
		});
	}
}
