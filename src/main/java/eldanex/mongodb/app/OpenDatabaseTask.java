/*
 * Asks the connection for the named database and discards it, so the task's only outcome is
 * whether that call succeeds or throws.
 */
package eldanex.mongodb.app;

import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;

class OpenDatabaseTask extends AbstractDbTask {
    final AppController owner;
    final Connection3 connections;
    final String databaseName;

    OpenDatabaseTask(final AppController appController, final Connection3 connections, final String database) {
        owner = appController;
        this.connections = connections;
        databaseName = database;
    }

    @Override
    public void doExecute() {
        connections.getDatabase(databaseName);
    }
}
