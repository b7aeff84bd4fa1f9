/*
 * Runs after a drop of collections and views: it removes the view nodes from the tree, refreshes
 * their databases, then reports the error or resets the display of the table nodes.
 */
package eldanex.mongodb.app;

import java.util.List;
import java.util.function.Consumer;

import t3.utils.task.BaseTask;
import t3.utils.treeview.TreeNode;

class DropCollectionsCallback extends BaseTask {
	final AppController owner;
	final List views;
	final List tables;
	
	DropCollectionsCallback(AppController owner, List views, List tables) {
		this.owner = owner;
		this.views = views;
		this.tables = tables;
	}
	
	@Override
	public void run() {
		// Node removal and the database refresh happen whether or not the task failed.
		owner.appWindow.removeNodes(views);
		owner.refreshDatabases(views);
		
		if(hasError())
			owner.appWindow.onCollectionError(getError());
		else
			tables.forEach((Consumer<TreeNode>)TreeNode::resetDisplay);
	}
}
