/*
 * Forward-only document sequence for exports, plus a progress position.
 */
package t3.utils.cursor;

import app.utils.document.DocumentField2;

public interface DocumentIterator {

    boolean hasNext();

    DocumentField2 next();

    long getPosition();
}
