/*
 * Brings the navigator tree in line with an index build and hands the outcome to the caller's
 * callbacks. It reads a one-element flag array that CreateIndexTask sets when it drops the old
 * index, and removes that index's node if the flag is set. On success it adds a node for the new
 * index, refreshes the collection, and asks the connection to fetch index names. onSuccess gets
 * the new index name and onError gets the stored error.
 */
package eldanex.mongodb.app;

import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import t3.utils.task.BaseTask;
import app.utils.connman.Connection3;
import t3.utils.widgets.SwtUtils;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.IndexNode;
import app.eldanex.gui.FilteredTreeViewer;
import t3.utils.treeview.TreeItemData;

/**
 * Updates the tree after an index build and reports the result (MongoDB).
 */
class AddIndexTask extends BaseTask {
    final AppController owner;
    final Connection3 connections;
    final String databaseName;
    final String collectionName;
    /**
     * One-element array used as a mutable flag; element 0 is true only when the old index was
     * dropped before the build.
     */
    final boolean[] indexDropped;
    final String indexName;
    final String newIndexName;
    final IndexOptions indexOptions;
    final Function onSuccess;
    final Consumer onError;

    AddIndexTask(final AppController appController,
                 final Connection3 connections,
                 final String databaseName,
                 final String collectionName,
                 final boolean[] indexDropped,
                 final String indexName,
                 final String newIndexName,
                 final IndexOptions indexOptions,
                 final Function onSuccess,
                 final Consumer onError) {
        this.owner = appController;
        this.connections = connections;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.indexDropped = indexDropped;
        this.indexName = indexName;
        this.newIndexName = newIndexName;
        this.indexOptions = indexOptions;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void run() {
        // The collection is looked up by name, so a null result skips all tree changes but still
        // reaches the callbacks.
        CollectionNode3 collectionNode = owner.findCollection(this.connections, this.databaseName, this.collectionName);
        // Checked before the error branch because the drop happens before the build, so a failed
        // build still leaves the old index gone and its node must go too.
        if (this.indexDropped[0] && collectionNode != null) {
            final List indexes = new ArrayList();
            final IndexNode node = collectionNode.findIndex(this.indexName);
            if (node != null) {
                indexes.add(node);
                owner.appWindow.removeIndexNodes(indexes);
            }
        }
        if (!hasError()) {
            if (collectionNode != null && collectionNode.supportsIndexes()) {
                // Prevents a second node when the tree already lists the new name.
                if (!collectionNode.containsIndex(this.newIndexName)) {
                    // the new node is not kept here; only the tree is refreshed afterwards
                    new IndexNode(new TreeItemData(this.newIndexName, this.indexOptions.isHidden()), collectionNode.getIndexGroup());
                    owner.appWindow.getNavigator().getViewer().refresh(collectionNode, true);
                    owner.appWindow.getNavigator().getViewer().update(collectionNode, null);
                    // Refreshes once more after the index names arrive, so the collection node
                    // reflects the server's list rather than only the node added locally.
                    connections.fetchIndexNames(
                            this.databaseName,
                            this.collectionName,
                            Connection3.isSystemCollection(this.databaseName, this.collectionName),
                            ex -> {
                                FilteredTreeViewer viewer = owner.appWindow.getNavigator().getViewer();
                                SwtUtils.runIfNotPending(viewer, () -> {
                                    viewer.refresh(collectionNode, true);
                                    viewer.update(collectionNode, null);
                                });
                            }
                    );
                }

            }
            // Called even when no collection node was found, so the caller learns of every
            // successful build.
            this.onSuccess.apply(this.newIndexName);
        } else {
            this.onError.accept(getError());
        }
    }
}
