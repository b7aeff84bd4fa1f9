package t3.utils.export.sink;

import app.utils.document.DocumentTree;

/**
 * Lifecycle is open, then write per document, then finish, then close.
 */
public interface ExportSink {

	void open();

	void write(DocumentTree doc, ProgressReporter progress);
	
	default void finish(ProgressReporter progress) {}

	void close();
	
	default String getWarning() {
		return null;
	}

}
