package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The copy and paste entries of the Edit menu.
 */
record EditMenuActions(ActionMenuItem copyValueAsText, ActionMenuItem copyValue, ActionMenuItem copyField, ActionMenuItem copyFieldPath, ActionMenuItem copyDocument, ActionMenuItem pasteDocuments) {

	/**
	 * These methods return the record's components under other names; for example, copyPathItem
	 * returns copyFieldPath.
	 */
	ActionMenuItem copyValueAsTextItem() {
		return copyValueAsText;
	}

	ActionMenuItem copyValueItem() {
		return copyValue;
	}

	ActionMenuItem copyFieldItem() {
		return copyField;
	}

	ActionMenuItem copyPathItem() {
		return copyFieldPath;
	}

	ActionMenuItem copyDocumentItem() {
		return copyDocument;
	}

	ActionMenuItem pasteDocumentsItem() {
		return pasteDocuments;
	}
}
