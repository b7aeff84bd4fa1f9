/*
 * Creates a GridFS bucket by making its two backing collections in the given database, named from
 * the bucket name; for example, "photos" gives "photos.files" and "photos.chunks".
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseNode;

class CreateGridFsBucketTask extends AbstractDbTask {
    final AppController owner;
    final Connection3 connections;
    final DatabaseNode database;
    final String bucketName;

    CreateGridFsBucketTask(final AppController appController, final Connection3 connections, final DatabaseNode database, final String bucketName) {
        owner = appController;
        this.connections = connections;
        this.database = database;
        this.bucketName = bucketName;
    }

    @Override
    public void doExecute() {
        // the tree lists a bucket once both of its collections exist
        MongoDatabase db = connections.getDatabase(database.getName());
        db.createCollection(bucketName + ".files");
        // If this second call fails, the files collection created just before stays in place.
        db.createCollection(bucketName + ".chunks");
    }
}
