package app.utils.docsview;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.capture.CaptureFlags;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

/**
 * What the tree, table and JSON views of a documents view call back into: the document commands,
 * edits made in place in a view, and view switching. The owning documents view implements it.
 */
public interface ViewHandler extends DocumentEvents, ReadOnlyAware {

	/** The capture settings that apply to edits made in the views. */
	CaptureFlags getCaptureFlags();

	/** Copies the selection in the given form. */
	void onAdd(ValueDisplayMode mode);

	/** A value was edited in place. */
	void onValueChanged(DocumentField root, FieldType newType, Object newValue, CaptureFlags gc);

	/** A field was renamed or retyped in place. */
	void onFieldChangedWithContext(DocumentField targetTree, List path, int level, String newName,
			FieldType newType, Object newValue, SearchScope scope, CaptureFlags gc);

	void showDocumentMessage(DocumentField root, String newName);

	/** Opens the JSON editor for the selected document with the given text range selected; the offsets are relative to the document. */
	void editDocumentJson(int start, int end);

	/** Called after the views switched; updates the tool items. */
	void updateToolItems();

	/** Reloads the selected document from the database. */
	void onReloadDocument();

	/** Copies the selected documents. */
	void onMove();

	/** Opens a JSON viewer for the selected document. */
	void onLoad();

	/** Follows the reference stored in the selected field. */
	void onDispose();

	/** Opens the update dialog for the selection, or for the whole query. */
	void openUpdateDialog(boolean wholeQuery);

	/** Opens the delete dialog for the selection, or for the whole query. */
	void openDeleteDialog(boolean wholeQuery);

	void refresh();

	/** Switches to the tree view; false if an operation is still running. */
	boolean checkUndo(boolean saveDefaultSettings);

	/** Switches to the table view; false if an operation is still running. */
	boolean checkRedo(boolean saveDefaultSettings);

	/** Switches to the JSON view; false if an operation is still running. */
	boolean checkPaste(boolean saveDefaultSettings);

	/**
	 * Passes true for saveDefaultSettings; false means an operation is still running and the view
	 * did not switch.
	 */
	default boolean canUndo() {
		return checkUndo(true);
	}

	/**
	 * Passes true for saveDefaultSettings; returns checkRedo's result, false when an operation is
	 * still running.
	 */
	default boolean canRedo() {
		return checkRedo(true);
	}

	/**
	 * Passes true for saveDefaultSettings; returns checkPaste's result, false when an operation is
	 * still running.
	 */
	default boolean canPaste() {
		return checkPaste(true);
	}

	/** True while an operation runs; dragging is refused then. */
	boolean isBusy();

	// Expansion of container items in the tree view, kept in step by the tree viewer.

	void addItem(DocumentField2 currentDoc, TreeViewer treeViewer);

	void addItem(ObjectField currentObject, TreeViewer treeViewer);

	void addItem(ArrayField currentArray, TreeViewer treeViewer);

	void removeItem(DocumentField2 currentDoc, TreeViewer treeViewer);

	void removeItem(ObjectField currentObject, TreeViewer treeViewer);

	void removeItem(ArrayField currentArray, TreeViewer treeViewer);
}
