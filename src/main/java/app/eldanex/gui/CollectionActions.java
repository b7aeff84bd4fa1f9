package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The rename, duplicate, clear and drop entries of the Collection menu.
 */
class CollectionActions {
	final ActionMenuItem renameCollection;
	final ActionMenuItem duplicateCollection;
	final ActionMenuItem clearCollection;
	final ActionMenuItem dropCollection;

	/**
	 * CollectionMenuListener enables rename and duplicate only for exactly one selected
	 * collection, and clear and drop for one or more.
	 */
	CollectionActions(ActionMenuItem renameCollection, ActionMenuItem duplicateCollection, ActionMenuItem clearCollection,
			ActionMenuItem dropCollection) {
		this.renameCollection = renameCollection;
		this.duplicateCollection = duplicateCollection;
		this.clearCollection = clearCollection;
		this.dropCollection = dropCollection;
	}
}
