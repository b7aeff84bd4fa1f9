package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The document entries of the Document menu.
 */
class DocumentMenuItems {
	/**
	 * This class only stores the three items; it never enables, disables or creates them.
	 */
	private final ActionMenuItem viewJsonItem;
	private final ActionMenuItem editJsonItem;
	private final ActionMenuItem deleteItem;

	DocumentMenuItems(ActionMenuItem viewJsonItem, ActionMenuItem editJsonItem, ActionMenuItem deleteItem) {
		this.viewJsonItem = viewJsonItem;
		this.editJsonItem = editJsonItem;
		this.deleteItem = deleteItem;
	}

	ActionMenuItem getViewJsonItem() {
		return viewJsonItem;
	}

	ActionMenuItem getEditJsonItem() {
		return editJsonItem;
	}

	ActionMenuItem getDeleteItem() {
		return deleteItem;
	}
}
