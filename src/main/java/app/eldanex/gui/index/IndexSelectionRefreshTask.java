/*
 * Runs after an index drop finishes and updates the tab from the outcome. On error, it shows the
 * message and reloads the list, keeping the selected index's name. On success, it removes the tree
 * node, refreshes the view, clears the selection and refetches the collection's index names.
 */
package app.eldanex.gui.index;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.task.BaseTask;
import t3.utils.treeview.CollectionNode3;

/** Updates the index view once the index task has finished. */
class IndexSelectionRefreshTask extends BaseTask {

	final IndexManagerTab owner;

	IndexSelectionRefreshTask(IndexManagerTab owner) {

		this.owner = owner;
	}

	@Override
	public void run() {

		CollectionNode3 collNode = owner.appWindow.getConnectionManager()
				.findCollection(owner.connection,
						owner.database, owner.collection);

		if (hasError()) {
			MessageDialogs.showError(owner.getShell(), "Index drop error", error);
			owner.refreshIndexes(owner.selectedIndex.getName());
			owner.indexService.refreshCollectionNode(collNode);
		} else {
			owner.indexService.dropIndexNode(collNode, owner.selectedIndex.getLastEvent());

			// A null collection node takes the plain refresh path; time-series collections notify
			// listeners instead.
			if (null != collNode && collNode.isTimeSeries()) {
				IndexNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
			} else {
				owner.refreshIndexes(null);
			}
			owner.parentTab.layout(true, true);

			owner.tree.redraw();
			// Cleared only after dropIndexNode has used the selected index's last event.
			owner.selectedIndex = null;
			owner.connection.fetchIndexNames(owner.database, owner.collection,
					Connection3.isSystemCollection(owner.database, owner.collection), (Consumer<Throwable>) Logger::error);
		}

		// Runs after both the error and the success branch.
		owner.updatePasteState();
	}
}
