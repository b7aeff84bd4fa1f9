package eldanex.mongodb.app;

import com.mongodb.client.gridfs.GridFSBuckets;

import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseNode;

class CreateGridFsBucketTask extends AbstractDbTask {
    final AppController owner;
    final Connection3 connections;
    final DatabaseNode database;

    CreateGridFsBucketTask(final AppController appController, final Connection3 connections, final DatabaseNode database) {
        owner = appController;
        this.connections = connections;
        this.database = database;
    }

    @Override
    public void doExecute() {
        GridFSBuckets.create(connections.getDatabase(database.getName()));
    }
}
