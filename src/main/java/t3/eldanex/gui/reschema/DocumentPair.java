package t3.eldanex.gui.reschema;

import app.utils.document.DocumentField2;

/**
 * One sample of a target: the document the target's operations build (sourceDoc, handed to
 * Operation.apply as the document) and the source sample it is built from (targetDoc).
 */
class DocumentPair {
    private final DocumentField2 sourceDoc;
    private final DocumentField2 targetDoc;

    DocumentPair(DocumentField2 sourceDoc, DocumentField2 targetDoc) {
        this.sourceDoc = sourceDoc;
        this.targetDoc = targetDoc;
    }

    public DocumentField2 getSourceDoc() {
        return sourceDoc;
    }

    public DocumentField2 getTargetDoc() {
        return targetDoc;
    }
}
