package app.utils.docsview;

/**
 * What an import, export or copy reports to: the documents view it was started from, or the
 * status entry of the operations view.
 */
public interface DocsViewTarget extends StatusSink {
}
