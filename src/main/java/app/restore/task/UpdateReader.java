/*
 * Reverts captured updates for one collection. Each read of change sets is matched against the
 * current documents in the live collection with one $in query: found documents are patched back to
 * their before values, and change sets whose document is gone contribute only their filter
 * document. init opens both the capture cursor and the collection handle and must precede the
 * other calls.
 */
package app.restore.task;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.capture.CaptureId;
import app.restore.document.DocumentPair;
import app.restore.document.DocumentPatcher;
import app.restore.model.DocumentKey;
import app.db.query.FailingResultCursor;
import app.sync.changelog.mongo.MongoChangeSet;
import t3.store.client.CipherException;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;
import app.utils.connman.Connection3;

/**
 * Reads captured modifications and turns them into the
 * documents with their previous field values, based on the
 * current documents in the main collection.
 */
public class UpdateReader implements RestoreReader {

    private FailingResultCursor reader;
    private final CollectionStore source;
    private final Connection3 connection;
    private final String database;
    private final String collectionName;
    private final CaptureId options;
    private MongoCollection mongoCollection;

    public UpdateReader(final CollectionStore source,
                        final Connection3 connection,
                        final String database,
                        final String collectionName,
                        final CaptureId options) {
        this.source = source;
        this.connection = connection;
        this.database = database;
        this.collectionName = collectionName;
        this.options = options;
    }

    @Override
    public void init() throws StoreException {
        this.reader = source.openDefaultCollection(collectionName, options);
        this.mongoCollection = this.connection.getDatabase(this.database).getCollection(this.collectionName);
    }

    @Override
    public boolean hasNext() throws SQLException {
        return reader.hasNext();
    }

    @Override
    public List nextBatch(int size) throws SQLException, CipherException {
        final List batch = new ArrayList<>();
        // Each pass asks for a full size rows, so a batch can grow past size.
        while (reader.hasNext() && batch.size() < size) {
            final List<MongoChangeSet> rows;
            rows = reader.readRows(size);
            // keys holds raw _id values for the query, while map is keyed by DocumentKey so
            // returned documents match by string form; a repeated id keeps only its last change
            // set in map.
            final List keys = new ArrayList<>();
            final Map<DocumentKey, MongoChangeSet> map = new HashMap<>();
            for (final MongoChangeSet set : rows) {
                final DocumentKey key = set.getCollectionType();
                keys.add(key.getValue());
                map.put(key, set);
            }
            final Document filter = new Document("_id", new Document("$in", keys));
            final MongoCursor<Document> cursor = mongoCollection.find(filter).cursor();
            while (cursor.hasNext()) {
                final Document doc = cursor.next();
                // remove both finds and claims the change set, so map ends up holding only change
                // sets with no live document.
                final Document patch = DocumentPatcher.applyChanges(map.remove(DocumentKey.fromDocument(doc)), doc);
                batch.add(patch);
            }
            for (final MongoChangeSet set : map.values()) {
                // The filter keeps _id and the before values under their last path segment, so a
                // before value {"a.b": 1} becomes {_id: ..., b: 1}; the update half is not used.
                final DocumentPair pair = DocumentPatcher.toFilterAndUpdate(set);
                batch.add(pair.filter);
            }
        }
        return batch;
    }

    @Override
    public void close() throws Exception {
        reader.close();
    }
}
