/*
 * Export source over a single Mongo cursor. Every iterator() call returns a CursorSourceIterator
 * that reads this same shared cursor, so all of them consume one stream. The count is reported as
 * -2 (not known ahead of time), and close() shuts the cursor, wrapping failures in
 * ExportException.
 */
package t3.utils.cursor;

import com.mongodb.client.MongoCursor;

import org.pmw.tinylog.Logger;

import t3.utils.importexport.ExportException;

/**
 *
 * Class used to export the documents of a single cursor.
 *
 */
public final class CursorSource implements ScanResult {

    /**
     * Our source cursor.
     */
    final com.mongodb.client.MongoCursor cursor;

    /**
     * The cursor must be non-null, because close() calls it without checking.
     */
    public CursorSource(MongoCursor sourceCursor) {
        this.cursor = sourceCursor;
    }

    @Override
    public DocumentIterator iterator() {
        return new CursorSourceIterator(this);
    }

    @Override
    public long getCount() {
        return -2L;
    }

    @Override
    public void close() {
        try {
            Logger.debug("Closing export cursor");
            this.cursor.close();
        }
        catch (Exception ex) {
            throw new ExportException("Couldn't properly close export cursor", ex);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cursor";
    }
}
