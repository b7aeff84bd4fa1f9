package app.utils.docsview;

import app.utils.CursorResult;
import app.utils.document.DocumentField;
import app.utils.document.DocumentNode;

/**
 * Callbacks from the document tree to its host, which also provides status and window services.
 */
public interface DocsViewListener
extends StatusSink, AppWindow
{
	/**
	 * Whether the view has been disposed.
	 */
	boolean isDisposed();

	/**
	 * Request to insert at the given field.
	 */
	void onInsert( DocumentField field );

	/**
	 * Callback after an undo operation;
	 * does nothing by default.
	 */
	default void onUndoCheck( DocumentField root ) {};

	/**
	 * Callback when the tree
	 * is modified.
	 */
	void onChange(
		DocumentField root,
		ChangeKind chgKind
	);

	/**
	 * Request to delete a field
	 */
	void onDelete( DocumentField field );

	/**
	 * Request to display an error at field level
	 */
	void onValueError(
		DocumentField field,
		Object val,
		Throwable err
	);

	/**
	 * Request to display an error at field level
	 */
	void onFieldError(
		DocumentField field,
		String pos,
		Throwable err
	);

	/**
	 * Called when a query is done; finishes the
	 * current operation by default.
	 */
	default void onQueryDone( CursorResult dataCursor ) {
		// Any implementation that overrides this must still end the operation, or the operation
		// stays open.
		finishOperation();
	}

	/**
	 * Request to edit the given node.
	 */
	void onFieldEdit( DocumentNode field );

	/**
	 * Request to refresh the view.
	 */
	void refresh();

	/**
	 * Request to replace a node with another one.
	 */
	void onReplace(
		DocumentNode toReplace,
		DocumentNode newNode
	);

	/**
	 * Callback with the results of a query; does nothing by default.
	 * @param dataCursor - Data cursor for retrieving results
	 * @param tidyResultPanel - To specify whether or not to clear the result panel
	 */
	default void onResult( CursorResult dataCursor, boolean tidyResultPanel ) {}

	/**
	 * Handle query failure: shows an error to the user
	 * and then finishes the query.
	 */
	default void onQueryFailed( CursorResult dataCursor, Throwable err ) {
		// The error is shown before onQueryDone, so an override of onQueryDone still runs after a
		// failure.
		showError( "Query Failed", "Failed to retrieve documents", err );
		onQueryDone( dataCursor );
	}
}
