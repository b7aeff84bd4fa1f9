/*
 * Background database task that drops the owning tab's selected index, by its name, from the tab's
 * current connection, database and collection.
 */
package app.eldanex.gui.index;

import t3.utils.task.AbstractDbTask;

/** Calls the index service for the selected index. */
class CaptureFailedIndexTask extends AbstractDbTask {

	final IndexManagerTab owner;

	CaptureFailedIndexTask(IndexManagerTab owner) {

		this.owner = owner;
	}

	@Override
	public void doExecute() {

		owner.indexService.dropIndex(owner.connection,
				owner.database, owner.collection, owner.selectedIndex.getName());
	}
}
