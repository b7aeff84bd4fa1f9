/*
 * Drops each listed collection on its MongoDB server and then removes its entry from the local
 * collection store. A node is added to droppedCollections only after both steps succeed. The first
 * failure ends the loop, so droppedCollections holds exactly the nodes handled before it, and the
 * caller can tell how far the task got.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import app.db.sqlite.DatabaseNameBuilder;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;
import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;

class DropCollectionsTask extends AbstractDbTask {
    final AppController owner;
    final List collections;
    final List droppedCollections;

    DropCollectionsTask(final AppController appController, final List collections, final List droppedCollections) {
        owner = appController;
        this.collections = collections;
        this.droppedCollections = droppedCollections;
    }

    @Override
    public void doExecute() {
        // The raw list is cast per element; every entry must be a DatabaseObjectNode or the loop
        // throws ClassCastException.
        for (final DatabaseObjectNode collection : (List<DatabaseObjectNode>) collections) {
            final DatabaseNode databaseNode = collection.getDatabaseNode();
            // Each of these three lookups throws IllegalStateException naming the collection,
            // which stops the task before any drop for this entry.
            if (databaseNode == null) {
                throw new IllegalStateException("Couldn't determine database for '" + collection.getName() + "'");
            }
            final ConnectionNode connectionNode = databaseNode.getConnectionNode();
            if (connectionNode == null) {
                throw new IllegalStateException("No connection found for '" + collection.getName() + "'");
            }
            final Connection3 connection = connectionNode.getConnection();
            if (connection == null) {
                throw new IllegalStateException("No connection available for '" + collection.getName() + "'");
            }
            final MongoDatabase database = connection.getDatabase(databaseNode.getName());
            final MongoCollection mongoCollection = database.getCollection(collection.getName());
            mongoCollection.drop();
            // A store failure after the server drop is wrapped unchecked, leaving the collection
            // gone on the server but not recorded as dropped.
            try {
                final CollectionStore store = new CollectionStore(new DatabaseNameBuilder(databaseNode.getConnection(), databaseNode.getName()));
                store.deleteCollection(collection.getName());
            } catch (StoreException e) {
                throw new RuntimeException(e);
            }
            droppedCollections.add(collection);
        }
    }
}
