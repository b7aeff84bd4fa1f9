/*
 * Builds an index on a collection, optionally dropping an existing index of a given name first,
 * and then checks that the server really lists the new index. It records a drop in element 0 of
 * the flag array, which AddIndexTask reads to remove the old node even if the build later fails.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import org.bson.Document;

import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;

class CreateIndexTask extends AbstractDbTask {
    final AppController owner;
    final Connection3 connections;
    final String databaseName;
    final String collectionName;
    final boolean dropExisting;
    final String indexName;
    final boolean[] indexDropped;
    final Document keys;
    final IndexOptions indexOptions;
    final String newIndexName;

    CreateIndexTask(final AppController appController, final Connection3 connections, final String databaseName, final String collectionName, final boolean dropExisting, final String indexName, final boolean[] indexDropped, final Document keys, final IndexOptions indexOptions, final String newIndexName) {
        this.owner = appController;
        this.connections = connections;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.dropExisting = dropExisting;
        this.indexName = indexName;
        this.indexDropped = indexDropped;
        this.keys = keys;
        this.indexOptions = indexOptions;
        this.newIndexName = newIndexName;
    }

    @Override
    public void doExecute() {
        MongoCollection<Document> collection = connections.getDatabase(this.databaseName).getCollection(this.collectionName);
        if (this.dropExisting) {
            // Drops only an index whose listed name matches exactly; when none matches, nothing is
            // dropped and the flag stays false.
            for (Document doc : collection.listIndexes()) {
                if (this.indexName.equals(doc.getString("name"))) {
                    collection.dropIndex(this.indexName);
                    this.indexDropped[0] = true;
                }
            }
        }
        // Comes after the drop so that an index with the same keys or name can be replaced.
        collection.createIndex(this.keys, this.indexOptions);
        boolean found = false;
        for (Document doc : collection.listIndexes()) {
            if (this.newIndexName.equals(doc.getString("name"))) {
                found = true;
                break;
            }
        }
        // createIndex can return without error yet create nothing, so a missing name here turns
        // that silent case into a task error.
        if (!found) {
            throw new IllegalArgumentException("The build returned no error, but the new index was not created.\nProbably, another index with the exact same key set already exists.");
        }
    }
}
