/*
 * Walks a ListExportSource's list through the iterator it was given, casting each element to
 * DocumentField2 and counting the returns that getPosition reports.
 */
package t3.utils.cursor;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import app.utils.document.DocumentField2;

/**
 *
 * DocumentIterator implementation for the documents of a ListExportSource.
 *
 */
class ListDocumentIterator implements DocumentIterator {

    final ListExportSource owner;
    final Iterator iterator;
    private final AtomicLong documentCount;

    ListDocumentIterator (ListExportSource listContentSource, Iterator iterator) {
        this.owner = listContentSource;
        this.iterator = iterator;
        this.documentCount = new AtomicLong(0);
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public DocumentField2 next() {
        DocumentField2 next;
        // Elements must be DocumentField2; anything else throws ClassCastException before the
        // count is incremented.
        next = (DocumentField2) iterator.next();
        documentCount.incrementAndGet();
        return next;
    }

    @Override
    public long getPosition() {
        return this.documentCount.get();
    }
}
