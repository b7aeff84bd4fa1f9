/*
 * Runs once a background copy task has finished. If the task failed, it shows the error in a
 * dialog and marks the index tab's status as failed. If it succeeded, it selects the target
 * collection in the connection tree and marks the index status as successful. In both cases the
 * status text is singular for one copied index and plural for two or more.
 */
package app.eldanex.gui;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import app.eldanex.gui.index.IndexManagerTab;
import app.eldanex.gui.index.IndexStatus;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.task.BaseTask;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.CollectionRef;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;

class AbsolutePathsListener extends BaseTask {
	
	final IndexManagerTab indexManagerTab;
	final List copiedIndexes;
	final CollectionRef collectionRef;
	
	final AppWindow appWindow;

	AbsolutePathsListener(
			final AppWindow appWindow,
			final IndexManagerTab indexManagerTab,
			final List copiedIndexes,
			final CollectionRef collectionRef) {
		this.appWindow = appWindow;
		this.indexManagerTab = indexManagerTab;
		this.copiedIndexes = copiedIndexes;
		this.collectionRef = collectionRef;
	}

	@Override
	public void run() {
		// hasError and error are inherited from BaseTask, and the failure branch never touches the
		// tree.
		if (this.hasError()) {
			MessageDialogs.showError(
					AppWindow.getShell(),
					"Process failed.",
					this.error);
			
			// The status only changes when a tab was given and the copied-index list is non-empty;
			// a null or empty list skips both the refresh and the message.
			if (null != indexManagerTab && CollectionUtils.isNotEmpty(copiedIndexes)) {
				indexManagerTab.refreshIndexes(null);
				indexManagerTab.getStatusPanel().showStatus(
						copiedIndexes.size() > 1 ? "Copying indexes failed" : "Copy index failed",
						IndexStatus.FAILED
				);
			}
		} else {
			// select the target collection in the connection tree
			final ConnectionTreeView treeView = appWindow.getNavigator();
			// The lookup walks from connection to database to collection, and a null at any step
			// simply leaves the tree selection unchanged.
			ConnectionNode connectionNode = treeView.findDatabaseNode(collectionRef.getConnection());
			if (connectionNode != null) {
				DatabaseNode databaseNode = connectionNode.findChild(collectionRef.getDatabaseName());
				if (databaseNode != null) {
					CollectionNode3 collectionNode = databaseNode.findCollection(collectionRef.getCollectionName());
					if (collectionNode != null) {
						treeView.selectElement(collectionNode, true);
					}
				}
				// The tab may have been disposed while the task ran, so it is checked for liveness
				// rather than just null; this block only runs when the connection node was found.
				if (SwtUtils.isWidgetAlive(indexManagerTab) && CollectionUtils.isNotEmpty(copiedIndexes)) {
					indexManagerTab.refreshIndexes(null);
					indexManagerTab.getStatusPanel().showStatus(
							copiedIndexes.size() > 1 ? "Copied indexes successfully" : "Copied index successfully",
							IndexStatus.SUCCESS
					);
				}
			}
		}
	}
	
}
