/*
 * Runs after a clear operation: it notifies the window about each collection in the list, then
 * reports the task's error if there is one.
 */
package eldanex.mongodb.app;

import java.util.List;

import t3.utils.task.BaseTask;
import t3.utils.treeview.CollectionNode3;

class ClearCollectionsCallback extends BaseTask {
	final AppController owner;
	final List collections;
	
	ClearCollectionsCallback(AppController owner, List collections) {
		this.owner = owner;
		this.collections = collections;
	}
	
	@Override
	public void run() {
		// The list is raw, so each element is cast to CollectionNode3; any other element type
		// throws ClassCastException here.
		for(CollectionNode3 collection: (List<CollectionNode3>)collections)
			owner.appWindow.onBucketChanged(collection);

		// The error is reported after the per-collection notifications, so those notifications
		// happen even when the task failed.
		if(hasError())
			owner.appWindow.onCollectionError(getError());
	}
}
