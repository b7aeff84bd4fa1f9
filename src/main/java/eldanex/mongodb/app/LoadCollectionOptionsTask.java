/*
 * Reads a collection's validation options from the listCollections command and copies them into
 * the given ValidationSettings. It checks the reply shape step by step and throws with the
 * offending part as JSON. It returns quietly when the collection is absent or has no options.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.Document;

import t3.eldanex.gui.collections.ValidationSettings;
import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;

class LoadCollectionOptionsTask extends AbstractDbTask {
    final AppController owner;
    final Connection3 connections;
    final String databaseName;
    final String collectionName;
    final ValidationSettings node;

    LoadCollectionOptionsTask(final AppController appController, final Connection3 connections, final String databaseName, final String collectionName, final ValidationSettings node) {
        owner = appController;
        this.connections = connections;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.node = node;
    }

    @Override
    public void doExecute() {
        MongoDatabase database = connections.getDatabase(databaseName);
        Document filter = new Document("name", collectionName);
        // The name filter limits the reply to the matching collection, and the result is read as
        // raw BSON so the cursor fields can be inspected directly.
        BsonDocument collections = database.runCommand(new Document().append("listCollections", 1).append("filter", filter), BsonDocument.class);
        // Requires ok equal to 1.0 and a cursor field; anything else throws with the whole reply.
        if (!collections.containsKey("ok")  || !collections.getDouble("ok").equals(new BsonDouble(1)) || !collections.containsKey("cursor")) {
            throw new IllegalStateException(collections.toJson());
        }
        BsonDocument cursor = collections.getDocument("cursor");
        if (!cursor.containsKey("firstBatch")) {
            throw new IllegalStateException(cursor.toJson());
        }
        BsonArray firstBatch = cursor.getArray("firstBatch");
        int docIndex = -1;
        // Searches the first batch for an exact name match; docIndex stays -1 when none is found.
        for (int i = 0; i < firstBatch.size(); i++) {
            BsonDocument c = firstBatch.get(i).asDocument();
            if (collectionName.equals(c.getString("name").getValue())) {
                docIndex = i;
                break;
            }
        }
        if (docIndex < 0  || !firstBatch.get(docIndex).asDocument().containsKey("options")) {
            return;
        }
        BsonDocument options = firstBatch.get(docIndex).asDocument().getDocument("options");
        // Each setting is copied only when present, so absent keys keep whatever the node already
        // held.
        if (options.containsKey("validator")) {
            node.validator = options.getDocument("validator");
        }
        if (options.containsKey("validationAction")) {
            node.validationAction = options.getString("validationAction").getValue();
        }
        if (options.containsKey("validationLevel")) {
            node.validationLevel = options.getString("validationLevel").getValue();
        }
    }
}
