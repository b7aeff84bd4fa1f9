/*
 * Loads the source text of one stored function by name as a background task that
 * MongoFunctionStore.updateDocument starts. It finds the document by _id in the store's
 * "system.js" collection, converts its "value" field to a string through
 * MongoFunctionStore.extractCode, and hands that string to the ResultTask. A missing document or a
 * missing "value" field ends the task with an IllegalStateException, and no value is set.
 */
package app.utils.mongo;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.task.AbstractDbTask;
import t3.utils.task.ResultTask;
import app.utils.connman.Connection3;

class GetFunctionTask extends AbstractDbTask {

    final Connection3 connection;
    final String collectionName;
    final String functionName;
    final ResultTask callback;
    final MongoFunctionStore store;

    GetFunctionTask(MongoFunctionStore store, Connection3 connection, String collectionName, String functionName, ResultTask callback) {
        this.store = store;
        this.connection = connection;
        this.collectionName = collectionName;
        this.functionName = functionName;
        this.callback = callback;
    }

    @Override
    public void doExecute() {
        MongoCollection collection = store.collection(connection, collectionName);
        var projection = new Document("_id", functionName);
        Document doc = (Document) collection.find(projection).first();
        // The function may have been deleted after it was listed and selected, so a missing
        // document is reported as an error rather than an empty result.
        if (doc == null) {
            throw new IllegalStateException("Selected function does not exist anymore.");
        }
        if (doc.containsKey(MongoFunctionStore.VALUE_KEY)) {
            String code = store.extractCode(doc);
            callback.setValue(code);
        } else {
            throw new IllegalStateException("Selected function has no \"value\" field");
        }
    }

}
