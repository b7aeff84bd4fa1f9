/*
 * Reports the outcome of a change to an index's hidden flag. On success it tells the window that
 * the first index node changed. On error it passes the error on, or replaces it with a version
 * message when the server's effective version is below 4.4, which hidden indexes need.
 */
package eldanex.mongodb.app;

import java.util.List;

import t3.utils.task.BaseTask;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import t3.utils.treeview.IndexNode;

class ShowIndexTask extends BaseTask {
    final AppController owner;
    final Connection3 connections;
    final List indexes;

    ShowIndexTask(final AppController appController, final Connection3 connections, final List indexes) {
        owner = appController;
        this.connections = connections;
        this.indexes = indexes;
    }

    @Override
    public void run() {
        if (hasError()) {
            owner.appWindow.onCollectionError(connections.isEffectiveVersionOrLater(ServerVersion.of(4, 4)) ? getError() : new Exception("Hidden indexes require a MongoDB server of version 4.4 or higher, but the connected server effective version is " + connections.getServerVersion()));
        } else {
            owner.appWindow.onNodeUpdated((IndexNode) indexes.get(0));
        }
    }
}
