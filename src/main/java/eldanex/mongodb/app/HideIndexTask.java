/*
 * Sets or clears the hidden flag of one index by running a collMod command, for example {collMod:
 * "users", index: {name: "age_1", hidden: true}}. A failed command result is turned into an
 * exception carrying the result as JSON.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;
import t3.utils.treeview.IndexNode;

class HideIndexTask extends AbstractDbTask {
    final AppController owner;
    final List indexes;
    final Connection3 connections;
    final boolean hidden;

    HideIndexTask(final AppController appController, final List indexes, final Connection3 connections, final boolean hidden) {
        owner = appController;
        this.indexes = indexes;
        this.connections = connections;
        this.hidden = hidden;
    }

    @Override
    public void doExecute() {
        // Only the first node of the list is used, so the list must be non-empty; any further
        // nodes are ignored.
        String databaseName = ((IndexNode) indexes.get(0)).getDatabaseName();
        String indexName = ((IndexNode) indexes.get(0)).getIndexName();
        String collectionName = ((IndexNode) indexes.get(0)).getCollectionName();
        MongoDatabase database = connections.getDatabase(databaseName);
        Document indexDoc = new Document();
        indexDoc.append("name", indexName);
        indexDoc.append("hidden", hidden);
        Document collModCommand = new Document();
        collModCommand.append("collMod", collectionName);
        collModCommand.append("index", indexDoc);
        Document result = database.runCommand(collModCommand);
        // AppController.isFailedResult decides failure, and the thrown message lets the task
        // report the server's reply.
        if (AppController.isFailedResult(result)) {
            throw new IllegalArgumentException(result.toJson());
        }
    }
}
