package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The document dialog entries of the Collection menu.
 */
class DialogActions {
	final ActionMenuItem insertDocument;
	final ActionMenuItem updateDocument;
	final ActionMenuItem deleteDocument;

	DialogActions(ActionMenuItem insertDocument, ActionMenuItem updateDocument, ActionMenuItem deleteDocument) {
		this.insertDocument = insertDocument;
		this.updateDocument = updateDocument;
		this.deleteDocument = deleteDocument;
	}

	ActionMenuItem getInsertDocumentItem() {
		return insertDocument;
	}

	/**
	 * Returns the updateDocument item; the getter name differs from the field name.
	 */
	ActionMenuItem getUpdateDialogItem() {
		return updateDocument;
	}

	/**
	 * Returns the deleteDocument item; the getter name differs from the field name.
	 */
	ActionMenuItem getRemoveDialogItem() {
		return deleteDocument;
	}
}
