/*
 * Reads the captured deletions of one collection from the capture store and converts each row back
 * into a Document for reinsertion. init opens the cursor and must run before hasNext, nextBatch or
 * close, which all use it.
 */
package app.restore.task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.capture.CaptureId;
import app.restore.document.DocumentConverter;
import app.db.query.Cursor2;
import app.sync.changelog.sqlite.SqlDeleteChange;
import t3.store.client.CipherException;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;

/**
 * Reads deleted documents from the capture store
 * and converts them back into documents to be restored.
 */
public class ConvertingReader implements RestoreReader {

    private Cursor2 reader;

    private final CollectionStore source;
    private final String collectionName;
    private final CaptureId options;

    public ConvertingReader(final CollectionStore source,
                         final String collectionName,
                         final CaptureId options) {
        this.source = source;
        this.collectionName = collectionName;
        this.options = options;
    }

    @Override
    public void init() throws StoreException {
        this.reader = source.openCollection(collectionName, options);
    }

    @Override
    public boolean hasNext() throws SQLException {
        return reader.hasNext();
    }

    @Override
    public List nextBatch(int size) throws SQLException, CipherException {
        final List batch = new ArrayList<>();
        // Each pass asks for a full size rows, so the result can pass size: with size 1000, a
        // first read of 600 rows followed by a full read of 1000 returns 1600.
        while (reader.hasNext() && batch.size() < size) {
            final List<SqlDeleteChange> rows;
            rows = reader.readRows(size);
            for (final SqlDeleteChange change : rows) {
                // Items are org.bson Documents; RestoreLoop casts them back from this raw list.
                batch.add(DocumentConverter.convert(change));
            }
        }
        return batch;
    }

    @Override
    public void close() throws SQLException {
        reader.close();
    }
}
