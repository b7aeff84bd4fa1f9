/*
 * Loads the code of several stored functions at once as a background task that
 * MongoFunctionStore.deleteDocuments starts. A single $in query selects every requested _id, and
 * each match is added to a map from the name's string form to its extracted code. That map is
 * handed to the ResultTask.
 */
package app.utils.mongo;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import t3.utils.task.AbstractDbTask;
import t3.utils.task.ResultTask;
import app.utils.connman.Connection3;

class GetFunctionsTask extends AbstractDbTask {

    final Connection3 connection;
    final String collectionName;
    final List names;
    final ResultTask callback;
    final MongoFunctionStore store;

    GetFunctionsTask(MongoFunctionStore store, Connection3 connection, String collectionName, List names, ResultTask callback) {
        this.store = store;
        this.connection = connection;
        this.collectionName = collectionName;
        this.names = names;
        this.callback = callback;
    }

    @Override
    public void doExecute() {
        MongoCollection collection = store.collection(connection, collectionName);
        Map values = new HashMap();
        // Names that match no document are simply absent from the map; for names [a, b, c] with
        // only a and c stored, the map holds two entries.
        Bson query = new Document("_id", new Document("$in", names));
        FindIterable it = collection.find(query);
        Iterator iter = it.iterator();
        Document doc;
        while (iter.hasNext()) {
            doc = (Document) iter.next();
            // A document whose code cannot be extracted is logged at debug level and skipped, so
            // one bad entry does not stop the rest from loading.
            try {
                String code = this.store.extractCode(doc);
                values.put(doc.get("_id").toString(), code);
            } catch (Exception ex) {
                Logger.debug(ex);
            }
        }
        // An empty map, whether no names matched or every match failed, is treated as an error and
        // the callback is never given a value.
        if (values.isEmpty()) {
            throw new IllegalStateException("No functions found");
        }
        callback.setValue(values);

    }

}
