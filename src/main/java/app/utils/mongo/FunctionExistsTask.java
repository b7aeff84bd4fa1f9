/*
 * Answers whether a stored function with a given name exists in a database's "system.js"
 * collection, running as a background task that MongoFunctionStore.insertDocument starts. The task
 * looks up one document by _id and reports the outcome through its ResultTask as a boolean.
 */
package app.utils.mongo;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.task.AbstractDbTask;
import t3.utils.task.ResultTask;
import app.utils.connman.Connection3;

class FunctionExistsTask extends AbstractDbTask {

    final Connection3 connection;
    final String collectionName;
    final String functionName;
    final ResultTask callback;
    final MongoFunctionStore store;

    FunctionExistsTask(MongoFunctionStore store, Connection3 connection, String collectionName, String functionName, ResultTask callback) {
        this.store = store;
        this.connection = connection;
        this.collectionName = collectionName;
        this.functionName = functionName;
        this.callback = callback;
    }

    @Override
    public void doExecute() {
        MongoCollection collection = store.collection(connection, collectionName);
        // Despite its name this document is a query filter matching _id exactly, not a field
        // projection.
        var projection = new Document("_id", functionName);
        Document doc = (Document) collection.find(projection).first();
        // True when at least one document matched, false when find returned nothing.
        callback.setValue(doc != null);
    }

}
