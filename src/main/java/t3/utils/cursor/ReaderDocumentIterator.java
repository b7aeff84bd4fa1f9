/*
 * Adapts an SqlQuerySource's cursor to DocumentIterator, delegating hasNext and nextDocument to it
 * and counting the returned documents for getPosition.
 */
package t3.utils.cursor;

import java.util.concurrent.atomic.AtomicLong;

import app.utils.document.DocumentField2;

/**
 * Returns the documents of the given SqlQuerySource's cursor one by one.
 */
class ReaderDocumentIterator implements DocumentIterator {

    final SqlQuerySource source;
    private final AtomicLong documentCount;

    ReaderDocumentIterator(SqlQuerySource sqlSource) {
        this.source = sqlSource;
        this.documentCount = new AtomicLong(0);
    }

    @Override
    public boolean hasNext() {
        return this.source.cursor.hasNext();
    }

    @Override
    public DocumentField2 next() {
        DocumentField2 next;
        next = this.source.cursor.nextDocument();
        // Incremented only after nextDocument returns, so a failed read does not advance the
        // position.
        documentCount.incrementAndGet();
        return next;
    }

    @Override
    public long getPosition() {
        return this.documentCount.get();
    }
}
