package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The entries of the GridFS menu.
 */
class GridFsMenuItems {
	/**
	 * Only stores the items; nothing here enables, disables or creates them, and each getter
	 * returns its stored item as is.
	 */
	private final ActionMenuItem openItem;
	private final ActionMenuItem viewFileItem;
	private final ActionMenuItem renameFileItem;
	private final ActionMenuItem editMetaDataItem;
	private final ActionMenuItem saveFileItem;
	private final ActionMenuItem removeFileItem;
	private final ActionMenuItem addFileItem;
	private final ActionMenuItem copyBucketItem;
	private final ActionMenuItem dropBucketItem;

	/**
	 * All nine parameters share one type, so the compiler cannot catch swapped arguments; callers
	 * must pass them in declaration order.
	 */
	GridFsMenuItems(ActionMenuItem openItem, ActionMenuItem viewFileItem, ActionMenuItem renameFileItem, ActionMenuItem editMetaDataItem, ActionMenuItem saveFileItem, ActionMenuItem removeFileItem, ActionMenuItem addFileItem, ActionMenuItem copyBucketItem, ActionMenuItem dropBucketItem) {
		this.openItem = openItem;
		this.viewFileItem = viewFileItem;
		this.renameFileItem = renameFileItem;
		this.editMetaDataItem = editMetaDataItem;
		this.saveFileItem = saveFileItem;
		this.removeFileItem = removeFileItem;
		this.addFileItem = addFileItem;
		this.copyBucketItem = copyBucketItem;
		this.dropBucketItem = dropBucketItem;
	}

	ActionMenuItem getOpenItem() {
		return openItem;
	}

	ActionMenuItem getViewFileItem() {
		return viewFileItem;
	}

	ActionMenuItem getRenameFileItem() {
		return renameFileItem;
	}

	ActionMenuItem getEditMetaDataItem() {
		return editMetaDataItem;
	}

	ActionMenuItem getSaveFileItem() {
		return saveFileItem;
	}

	ActionMenuItem getRemoveFileItem() {
		return removeFileItem;
	}

	ActionMenuItem getAddFileItem() {
		return addFileItem;
	}

	ActionMenuItem getCopyBucketItem() {
		return copyBucketItem;
	}

	ActionMenuItem getDropBucketItem() {
		return dropBucketItem;
	}
}
