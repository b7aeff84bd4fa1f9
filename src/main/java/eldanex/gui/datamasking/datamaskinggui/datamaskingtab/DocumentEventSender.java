package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.document.DocumentField2;
import t3.utils.export.sink.ExportSink;
import t3.utils.export.sink.ProgressReporter;

/**
 * A masked document held back by {@link CollectionState} until its batch is shuffled, with the
 * progress reporter it was written with.
 */
final class DocumentEventSender {
    private final DocumentField2 document;
    /**
     * Kept with the document so that the delayed write reports to the same reporter it was written
     * with.
     */
    private final ProgressReporter reporter;

    private DocumentEventSender(DocumentField2 document, ProgressReporter reporter) {
        this.document = document;
        this.reporter = reporter;
    }

    static DocumentEventSender of(DocumentField2 document, ProgressReporter reporter) {
        return new DocumentEventSender(document, reporter);
    }

    /** Writes the document to the given sink. */
    void dispatchTo(ExportSink next) {
        // Each call writes again; the sender does not track whether it has already been
        // dispatched.
        next.write(document, reporter);
    }
}
