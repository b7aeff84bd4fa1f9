/*
 * Updates the index tab once an index hide or unhide task has run. It first finds the navigator
 * node for the tab's connection, database and collection. When the task reports an error it shows
 * a dialog, reloads the index list and refreshes the node. On success it applies the index's last
 * definition to the node and then lays out the tab again.
 */
package app.eldanex.gui.index;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.task.BaseTask;
import t3.utils.treeview.CollectionNode3;

import app.eldanex.gui.index.model.IndexInfo;

class IndexRefreshTask extends BaseTask {
    final IndexInfo index;
    final IndexManagerTab panel;

    IndexRefreshTask(IndexManagerTab parentComposite, IndexInfo iIndex) {
        panel = parentComposite;
        index = iIndex;
    }

    @Override
    public void run() {
        CollectionNode3 collectionNode = panel.appWindow.getNavigator()
        .findCollectionNode(panel.connection, panel.database, panel.collection);
        
        if (hasError()) {
        	MessageDialogs.showError(panel.getShell(), "Index hide error",
                    error);
        	panel.refreshIndexes(index.getName());
            panel.indexService.refreshCollectionNode(collectionNode);
        } else {
        	panel.indexService.toggleIndexHidden(collectionNode, index.getLastEvent());
            
            // Time-series collections are refreshed by listeners of the shared notifier rather
            // than by reloading this tab; a missing node falls through to the direct reload.
            if (null != collectionNode && collectionNode.isTimeSeries()) {
                IndexNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
            } else {
                panel.refreshIndexes(index.getName());   
            }
    
            panel.parentTab.layout(true, true);
        }
    }
}
