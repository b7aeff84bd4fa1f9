package app.utils.docsview;

import app.utils.CursorResult;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;

/**
 * Callbacks from the document tree to its host, which also provides status and window services.
 * The background tasks of the MongoDocumentEditor report through it.
 */
public interface DocsViewListener
extends DocsViewTarget, AppWindow
{
	boolean isDisposed();

	/** A field value changed in the model; its display is refreshed. */
	void refreshField( DocumentField field );

	default void onUndoCheck( DocumentField root ) {};

	void notifyChange(
		DocumentField root,
		ChangeKind chgKind
	);

	void onFieldRemoved( DocumentField field );

	void onValueError(
		DocumentField field,
		Object val,
		Throwable err
	);

	void onRenameError(
		DocumentField field,
		String pos,
		Throwable err
	);

	default void onResultsReady( CursorResult dataCursor ) {
		// Any implementation that overrides this must still end the operation, or the operation
		// stays open.
		finishOperation();
	}

	/** Reloads the given document from the database. */
	void onRefreshDocument( DocumentField2 field );

	void refresh();

	void replaceDocument(
		DocumentField2 toReplace,
		DocumentField2 newNode
	);

	default void showResult( CursorResult dataCursor, boolean tidyResultPanel ) {}

	default void onResultsError( CursorResult dataCursor, Throwable err ) {
		// The error is shown before onResultsReady, so an override of onResultsReady still runs
		// after a failure.
		showErrorMessage( "Query Failed", "Failed to retrieve documents", err );
		onResultsReady( dataCursor );
	}

	void showErrorMessage( String title, String message, Throwable err );

	void showInfoDialog( String title, String message );

	/** Shows a message and, when refresh is set, offers to refresh the view. */
	void onRefreshPrompt( String title, String message, boolean refresh );

	default boolean isReadOnly() {
		return false;
	}
}
