package app.utils.docsview;

import app.utils.CursorResult;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;

/**
 * Callbacks from the document tree to its host, which also provides status and window services.
 * The background tasks of the MongoDocumentEditor report through it; the default methods are the
 * other forms in which the tasks call the same services.
 */
public interface DocsViewListener
extends DocsViewTarget, AppWindow
{
	boolean isDisposed();

	/** A field value changed in the model; its display is refreshed. */
	void onUpdate( DocumentField field );

	default void onUndoCheck( DocumentField root ) {};

	void onFieldChange(
		DocumentField root,
		ChangeKind chgKind
	);

	void onFieldRemoved( DocumentField field );

	void onValueChangeError(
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

	void onDocumentReplaced(
		DocumentField2 toReplace,
		DocumentField2 newNode
	);

	default void onResultsAvailable( CursorResult dataCursor, boolean tidyResultPanel ) {}

	default void onResultsError( CursorResult dataCursor, Throwable err ) {
		// The error is shown before onResultsReady, so an override of onResultsReady still runs
		// after a failure.
		onErrorWithTitle( "Query Failed", "Failed to retrieve documents", err );
		onResultsReady( dataCursor );
	}

	void onErrorWithTitle( String title, String message, Throwable err );

	void onInfo( String title, String message );

	/** Shows a message and, when refresh is set, offers to refresh the view. */
	void onRefreshPrompt( String title, String message, boolean refresh );

	default boolean isReadOnly() {
		return false;
	}

	// The forms in which the background tasks call the services above.

	default void onValueError( DocumentField field, Object val, Throwable err ) {
		onValueChangeError( field, val, err );
	}

	default void onResult( CursorResult dataCursor, boolean tidyResultPanel ) {
		onResultsAvailable( dataCursor, tidyResultPanel );
	}

	default void onValueChanged( DocumentField field ) {
		onUpdate( field );
	}

	default void refreshField( DocumentField field ) {
		onUpdate( field );
	}

	default void notifyChange( DocumentField field, ChangeKind chgKind ) {
		onFieldChange( field, chgKind );
	}

	default void notifyFieldAdded( DocumentField field ) {
		onFieldChange( field, ChangeKind.NEW_VALUE_ADDED );
	}

	default void updateDisplayedDocument( DocumentField2 document ) {
		onFieldChange( document, ChangeKind.VALUE_EDITED );
	}

	default void replaceDocument( DocumentField2 toReplace, DocumentField2 newNode ) {
		onDocumentReplaced( toReplace, newNode );
	}

	default void showError( String title, Throwable err ) {
		onErrorDetail( title, err );
	}

	default void showFailure( String title, Throwable err ) {
		onErrorDetail( title, err );
	}

	default void showErrorDialog( String title, Throwable err ) {
		onErrorDetail( title, err );
	}

	default void showErrorDialog( String title, String message, Throwable err ) {
		onErrorWithTitle( title, message, err );
	}

	default void showError( String title, String message, Throwable err ) {
		onErrorWithTitle( title, message, err );
	}

	default void showErrorMessage( String title, String message, Throwable err ) {
		onErrorWithTitle( title, message, err );
	}

	default void showInfo( String title, String message ) {
		onInfo( title, message );
	}

	default void showInfoDialog( String title, String message ) {
		onInfo( title, message );
	}

	default boolean isCurrentEvent( DocsViewEvent evt ) {
		return isActiveOperation( evt );
	}

	default boolean acceptsEvent( DocsViewEvent evt ) {
		return isActiveOperation( evt );
	}

	default void onStarted( DocsViewEvent evt ) {
		setProgress( evt );
	}

	default void showResult( CursorResult dataCursor, boolean tidyResultPanel ) {
		onResultsAvailable( dataCursor, tidyResultPanel );
	}

	default void showInterrupted( CursorResult dataCursor ) {
		onResultsReady( dataCursor );
	}

	default void onError( CursorResult dataCursor, Throwable err ) {
		onResultsError( dataCursor, err );
	}

	default void showError( CursorResult dataCursor, Throwable err ) {
		onResultsError( dataCursor, err );
	}
}
