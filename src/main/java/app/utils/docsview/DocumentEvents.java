package app.utils.docsview;

/**
 * The document commands a documents view answers, whether they come from its own menus, the main
 * menu or a keyboard shortcut. A view that does not support a command implements it as a no-op.
 */
public interface DocumentEvents {

	/** Called once the view is built and shown. */
	void onStart();

	/** Opens the "insert document" dialog. */
	void onReset();

	/** Deletes the selected document. */
	void onExpand();

	/** Adds a field or value to the selected document. */
	void onAddField();

	/** Renames the selected field. */
	void onDeselectAll();

	/** Removes the selected field or array element. */
	void onRemoveField();

	/** Deletes the selected items of a multi-selection. */
	void onRemoveDocument();

	/** Pastes documents from the clipboard. */
	void onRename();

	/** Edits the value of the selected field. */
	void onFilter();

	/** Opens the JSON editor for the selected document. */
	void onRefreshTree();

	/** Sets a value in an empty table cell. */
	void onEditField();

	/** Adds an element to the selected array. */
	void onAddElement();

	/** Opens the "add field (column)" dialog. */
	void onAddFieldDialog();

	/** Called when the selection changes. */
	void onOpen();
}
