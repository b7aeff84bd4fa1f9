/*
 * Iterates documents parsed by a JsonDocumentReader, reading one document ahead and stopping at a
 * null document or when the reader's startOffset reaches zero.
 */
package t3.utils.cursor;

import org.apache.commons.math3.util.Pair;

import app.utils.document.DocumentField2;

class PagedDocumentIterator implements DocumentIterator {

    DocumentField2 nextDocument;
    final JsonDocumentReader source;

    PagedDocumentIterator(JsonDocumentReader owner) {
        this.source = owner;
        nextDocument = null;
    }

    @Override
    public boolean hasNext() {

        if (nextDocument == null) {
            nextDocument = fetchNext();
        }

        // Note: nextDocument may be null (e.g. in which case we return false).

        return nextDocument != null && source.startOffset != 0;
    }

    @Override
    public DocumentField2 next() {

        if (!hasNext()) {
            throw new IllegalStateException();
        }

        DocumentField2 next;

        next = this.nextDocument;
        nextDocument = fetchNext();
        // startOffset works as a countdown of documents still allowed, because hasNext() fails
        // once it is zero. A negative start never reaches zero by decrementing, so it imposes no
        // limit.
        --source.startOffset;

        return next;
    }

    /**
     * Calls parseNext until it yields a null document or a pair whose Boolean flag is true; pairs
     * flagged false are skipped.
     */
    private DocumentField2 fetchNext() {
        Pair doc;
        do {
            doc = source.parseNext();
            if (doc.getFirst() == null) {
                break;
            }
        } while(!(Boolean) doc.getSecond());
        return (DocumentField2) doc.getFirst();
    }

    @Override
    public long getPosition() {
        return source.position;
    }
}
