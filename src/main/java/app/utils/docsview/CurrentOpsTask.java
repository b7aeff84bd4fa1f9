/*
 * Fetches the server's in-progress operations and feeds each one to the cursor callback as a field
 * tree labelled by its operation id. Servers of version 3.2 and later run the currentOp command
 * against admin, and older ones read the $cmd.sys.inprog pseudo-collection. Failures are not
 * thrown. Instead a message is written into the first slot of the shared errors array, which the
 * caller reads after the task runs.
 */
package app.utils.docsview;

import com.google.common.collect.Lists;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.CursorResult;
import app.utils.CurrentOpsOptions;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField2;
import t3.utils.uuid.DocumentConverter;
import t3.utils.task.AbstractDbTask;
import t3.utils.telemetry.TelemetryLogger;

class CurrentOpsTask extends AbstractDbTask {

    final Connection3 connection;
    final CurrentOpsOptions filter;
    final boolean includeOwnOps;
    final String databaseName;
    final String[] errors;
    final CursorResult callback;
    final DocsViewEvent state;
    final MongoDocumentEditor helper;

    CurrentOpsTask(MongoDocumentEditor helper, Connection3 connection, CurrentOpsOptions filter, boolean includeOwnOps, String databaseName, String[] errors, CursorResult callback, DocsViewEvent state) {
        this.helper = helper;
        this.connection = connection;
        this.filter = filter;
        this.includeOwnOps = includeOwnOps;
        this.databaseName = databaseName;
        this.errors = errors;
        this.callback = callback;
        this.state = state;
    }

    @Override
    public void doExecute() {
        MongoClient client = connection.getMongoClient();
        Document inprogDoc = null;
        // With no options the query is {$all: true}. Otherwise the options' map is copied into the
        // query.
        Document queryDoc = filter == null ? new Document("$all", true) : new Document(filter.toMap());
        // $ownOps is added only when it was requested and the server is at least 3.2.9. On older
        // servers the flag is dropped.
        if (includeOwnOps && connection.isVersionAtLeast(ServerVersion.of(3, 2, 9))) {
            queryDoc.put("$ownOps", true);
        }
        try {
            if (connection.isVersionAtLeast(ServerVersion.ofMajorMinor(3, 2))) {
                // currentOp goes first because the server takes a command's name from the first
                // key of the document. The query fields follow it.
                Document invocation = new Document("currentOp", 1);
                invocation.putAll(queryDoc);
                MongoDatabase adminDb = client.getDatabase("admin");
                inprogDoc = adminDb.runCommand(invocation);
            } else {
                String dbName;
                // Older servers need some database to address the pseudo-collection. The code uses
                // the given name, else the first name the server lists, else null if listing
                // throws a MongoException.
                if (databaseName != null) {
                    dbName = databaseName;
                } else {
                    try {
                        dbName = Lists.newArrayList(client.listDatabaseNames()).get(0);
                    } catch (MongoException e) {
                        Logger.warn(e, "Failed to get database name");
                        dbName = null;
                    }
                }
                inprogDoc = helper.getCollection(connection, dbName, "$cmd.sys.inprog").find(queryDoc).first();
            }
        } catch (MongoException e) {
            TelemetryLogger.INSTANCE.logFailedReadingCurrentOps(e);
            errors[0] = helper.currentOpsErrorMessage(e.getMessage());
        }

        // The filter state is set on the callback even when the query failed or returned nothing.
        callback.setFilter(state);
        // A reply without an inprog list adds no documents, and any errmsg or err in it is left
        // unread.
        if (inprogDoc == null || !inprogDoc.containsKey("inprog")) {
            return;
        }
        List<Document> oplist = inprogDoc.getList("inprog", Document.class);
        if (oplist == null) {
            return;
        }

        int i = 0;
        for (Document doc : oplist) {
            DocumentField2 docRoot = DocumentConverter.toFieldTree(doc);
            // Each operation is keyed by opid rather than _id in the tree.
            docRoot.setIdFieldName("opid");

            // Labels count from 1 in list order. For example, the third operation with a desc gets
            // "(3) {<opid> <desc>}", and one without a desc gets "(3) {<opid>}".
            StringBuilder label = new StringBuilder();
            label.append("(");
            label.append(++i);
            label.append(") {");
            label.append(docRoot.getChild("opid"));
            if (docRoot.hasChild("desc")) {
                label.append(" ");
                label.append(docRoot.getChild("desc").getValue().toString());
            }
            label.append("}");
            docRoot.setDisplayLabel(label.toString());

            callback.addDocument(docRoot);
        }

        // When both errmsg and err are present, only errmsg is reported.
        if (inprogDoc.containsKey("errmsg")) {
            errors[0] = helper.currentOpsErrorMessage(inprogDoc.getString("errmsg"));
        } else if (inprogDoc.containsKey("err")) {
            errors[0] = helper.currentOpsErrorMessage(inprogDoc.getString("err"));
        }

    }
}
