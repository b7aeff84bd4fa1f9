/*
 * Lists the names of all stored functions in one database, sorted by _id, as a background task
 * that MongoFunctionStore.streamDocuments starts. Each document's _id is turned into a string and
 * collected into a list, which goes to the BiResultTask as its result. A Date is passed to that
 * task as an extra value before the results are read.
 */
package app.utils.mongo;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.task.AbstractDbTask;
import t3.utils.task.BiResultTask;
import app.utils.connman.Connection3;

class ListFunctionsTask extends AbstractDbTask {

    final Connection3 connection;
    final String collectionName;
    final BiResultTask callback;
    final MongoFunctionStore store;

    ListFunctionsTask(MongoFunctionStore store, Connection3 connection, String collectionName, BiResultTask callback) {
        this.store = store;
        this.connection = connection;
        this.collectionName = collectionName;
        this.callback = callback;
    }

    @Override
    public void doExecute() {
        MongoCollection collection = store.collection(connection, collectionName);
        var selection = new Document("_id", 1); // sort by _id
        FindIterable it = collection.find().sort(selection);
        // The timestamp is set before the cursor is iterated, so it marks when the listing began,
        // not when it finished.
        callback.setExtra(new Date());
        List lst = new ArrayList();
        Iterator iter = it.iterator();
        Document doc;
        while (iter.hasNext()) {
            doc = (Document) iter.next();
            Object obj = doc.get("_id");
            // Documents lacking an _id are logged as errors and left out, so the list can be
            // shorter than the collection.
            if (obj != null) {
                lst.add(obj.toString());
            } else {
                Logger.error("Document with null _id found: " + doc);
            }
        }
        callback.setResult(lst);
    }

}
