package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The field entries of the Document menu.
 */
class FieldMenuItems {
	/**
	 * Holds four final items, each set once; the getters return the stored items, so callers share
	 * them and can change their state.
	 */
	private final ActionMenuItem editValueItem;
	private final ActionMenuItem removeFieldItem;
	private final ActionMenuItem renameFieldItem;
	private final ActionMenuItem addFieldItem;

	FieldMenuItems(ActionMenuItem editValueItem, ActionMenuItem removeFieldItem, ActionMenuItem renameFieldItem, ActionMenuItem addFieldItem) {
		this.editValueItem = editValueItem;
		this.removeFieldItem = removeFieldItem;
		this.renameFieldItem = renameFieldItem;
		this.addFieldItem = addFieldItem;
	}

	ActionMenuItem getEditValueItem() {
		return editValueItem;
	}

	ActionMenuItem getRemoveFieldItem() {
		return removeFieldItem;
	}

	ActionMenuItem getRenameFieldItem() {
		return renameFieldItem;
	}

	ActionMenuItem getAddFieldItem() {
		return addFieldItem;
	}
}
