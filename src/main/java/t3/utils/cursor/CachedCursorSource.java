/*
 * Export source that pairs a list of documents already fetched with an optional Mongo cursor.
 * Iteration is handed to a ChainedDocumentCursor built over this object. The count is reported as
 * -2, meaning it is not known ahead of time, and close() shuts the cursor.
 */
package t3.utils.cursor;

import com.mongodb.client.MongoCursor;

import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.importexport.ExportException;

/**
 * Source data for a cached cursor.
 */
public class CachedCursorSource implements ScanResult {

    /**
     * The cached documents
     */
    final List cachedDocuments;

    /**
     * Our source cursor (may be null).
     */
    final com.mongodb.client.MongoCursor cursor;

    public CachedCursorSource(List cachedDocuments, MongoCursor cursor) {
        this.cachedDocuments = cachedDocuments;
        this.cursor = cursor;
    }

    @Override
    public DocumentIterator iterator() {
        return new ChainedDocumentCursor(this);
    }

    @Override
    public long getCount() {
        return -2L;
    }

    @Override
    public void close() throws ExportException {

        // Without a cursor there is nothing to release, so close() returns at once.
        if (this.cursor == null) {
            return;
        }

        try {
            Logger.debug("Closing export cursor");
            this.cursor.close();
        }
        catch (Exception ex) {
            // Any failure from the driver's close is rewrapped as ExportException, keeping the
            // cause.
            throw new ExportException("Couldn't properly close export cursor", ex);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cached documents and cursor";
    }
}
