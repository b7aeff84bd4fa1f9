/*
 * Reacts to the outcome of a GridFS bucket creation. On success it adds the bucket under the
 * database node in the main window; otherwise it shows the stored error in a dialog.
 */
package eldanex.mongodb.app;

import app.eldanex.gui.AppWindow;
import t3.utils.task.BaseTask;
import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.treeview.DatabaseNode;

class AddCollectionTask extends BaseTask {
    final AppController owner;
    final DatabaseNode database;
    final String name;
    final Connection3 connections;

    AddCollectionTask(final AppController appController, final DatabaseNode database, final String name, final Connection3 connections) {
        owner = appController;
        this.database = database;
        this.name = name;
        this.connections = connections;
    }

    @Override
    public void run() {
        if (!hasError()) {
            owner.appWindow.addGridFsBucket(this.database, this.name);
        } else {
            MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket", getError());
        }
        // Runs after either branch, so the tree is reloaded from the server even when creation
        // failed part-way.
        owner.appWindow.refreshDatabase(this.connections, this.database.getName());
    }
}
