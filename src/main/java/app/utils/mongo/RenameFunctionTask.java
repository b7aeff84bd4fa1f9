/*
 * Renames a stored function by copying its "value" to a document under the new _id and then
 * deleting the original, as a background task that MongoFunctionStore.replaceIf starts. When the
 * new name is already taken, the BooleanSupplier decides: null or true overwrites the target
 * through an upsert, while false leaves everything as it was. The ResultTask receives true after a
 * completed rename and false when nothing changed. A missing source ends the task with
 * IllegalArgumentException.
 */
package app.utils.mongo;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.task.AbstractDbTask;
import t3.utils.task.ResultTask;
import app.utils.connman.Connection3;

class RenameFunctionTask extends AbstractDbTask {
    final Connection3 connection;
    final String collectionName;
    final String sourceName;
    final String targetName;
    final BooleanSupplier overwrite;
    final ResultTask callback;
    final MongoFunctionStore store;

    RenameFunctionTask(MongoFunctionStore store, Connection3 connection, String collectionName, String selectedName, String newName, BooleanSupplier overwrite, ResultTask childCallback) {
        this.store = store;
        this.connection = connection;
        this.collectionName = collectionName;
        this.sourceName = selectedName;
        this.targetName = newName;
        this.overwrite = overwrite;
        this.callback = childCallback;
    }

    @Override
    public void doExecute() {
        MongoCollection collection = store.collection(connection, collectionName);
        var query = new Document("_id", sourceName);
        Document doc = (Document) collection.find(query).first();
        if (doc == null) {
            throw new IllegalArgumentException("Function " + sourceName + " not found");
        }

        // The copy is written before the delete, so a failure at this step never loses the source
        // function.
        try {
            var insertDoc = new Document("_id", targetName)
                    .append(MongoFunctionStore.VALUE_KEY, doc.get(MongoFunctionStore.VALUE_KEY));
            collection.insertOne(insertDoc);
        } catch (MongoWriteException ex) {
            if (ErrorCategory.DUPLICATE_KEY.equals(ex.getError().getCategory())) {
                // A null supplier means always overwrite; the supplier is only consulted when the
                // name collides.
                if (overwrite != null && !overwrite.getAsBoolean()) {
                    callback.setValue(false);
                    return;
                }
                var options = new UpdateOptions().upsert(true);

                var update = new Document("$set", new Document(MongoFunctionStore.VALUE_KEY, doc.get(MongoFunctionStore.VALUE_KEY)));
                collection.updateOne(new Document("_id", targetName), update, options);
            } else {
                Logger.error(ex, "Write Exception occurred during rename function");
                // the copy was not written, so the original must be kept
                callback.setValue(false);
                return;
            }
        }
        // Renaming "f" to "f" collides with itself and is overwritten with the same value;
        // deleting here would then remove the only copy.
        if (!sourceName.equals(targetName)) {
            // The filter is the whole fetched document, both _id and value, so a source whose
            // value changed after it was read is not matched and stays in place.
            collection.deleteOne(doc);
        }
        callback.setValue(true);
    }

}
