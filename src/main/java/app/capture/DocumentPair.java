/*
 * Immutable pair of before and after DocumentField2 values, carried by CaptureRequest as its
 * optional pair.
 */
package app.capture;

import app.utils.document.DocumentField2;

public class DocumentPair {

    private final DocumentField2 before;
    private final DocumentField2 after;

    public DocumentPair(DocumentField2 before, DocumentField2 after) {
        this.before = before;
        this.after = after;
    }

    public DocumentField2 getBefore() {
        return before;
    }

    public DocumentField2 getAfter() {
        return after;
    }

}
