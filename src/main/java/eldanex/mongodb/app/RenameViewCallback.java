package eldanex.mongodb.app;

import t3.utils.task.BaseTask;
import app.utils.connman.Connection3;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.DatabaseNode;

/**
 * Runs when the rename task ends. On success, the view model, the tree node and the window are
 * updated to the new name, in that order. On failure, only the error is reported.
 */
class RenameViewCallback extends BaseTask {
    final ViewNode node;
    final String newName;
    final app.eldanex.gui.AppWindow window;
    final Connection3 connections;
    final DatabaseNode database;

    RenameViewCallback(final ViewNode node, final String newName, final app.eldanex.gui.AppWindow window, final Connection3 connections, final DatabaseNode database) {
        this.node = node;
        this.newName = newName;
        this.window = window;
        this.connections = connections;
        this.database = database;
    }

    @Override
    public void run() {
        if (!hasError()) {
            this.node.getView().name = this.newName;
            this.node.renameTo(this.newName);
            this.window.renameCollectionNode(this.connections, this.database, this.node, this.newName);
            this.window.refreshCollectionName(this.node, this.newName);
        } else {
            this.window.onCollectionError(getError());
        }
    }
}
