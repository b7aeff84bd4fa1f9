/*
 * Adapts the owning CursorSource's Mongo cursor to DocumentIterator, converting each org.bson
 * Document into a DocumentField2 tree and counting the documents returned.
 */
package t3.utils.cursor;

import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;

import app.utils.document.DocumentField2;
import t3.utils.uuid.DocumentConverter;

class CursorSourceIterator implements DocumentIterator {

    final CursorSource cursorSource;
    private final AtomicLong documentCount;

    CursorSourceIterator (CursorSource owner) {
        this.cursorSource = owner;
        this.documentCount = new AtomicLong(0);
    }

    @Override
    public boolean hasNext() {
        return cursorSource.cursor.hasNext();
    }

    @Override
    public DocumentField2 next() {
        DocumentField2 next;
        // Cursor elements must be Document instances. The count is bumped only after conversion
        // succeeds, so getPosition equals the number of documents handed out.
        next = DocumentConverter.toFieldTree((Document) cursorSource.cursor.next());
        documentCount.incrementAndGet();
        return next;
    }

    @Override
    public long getPosition() {
        return documentCount.get();
    }
}
