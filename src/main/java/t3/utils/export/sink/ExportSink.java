/*
 * Lifecycle for an export target: open, write for each document, finish, then close. finish does
 * nothing by default and getWarning returns null by default.
 */
package t3.utils.export.sink;

import app.utils.document.DocumentField2;

public interface ExportSink {

	void open();

	void write(DocumentField2 doc, ProgressReporter progress);
	
	default void finish(ProgressReporter progress) {}

	void close();
	
	default String getWarning() {
		return null;
	}

}
