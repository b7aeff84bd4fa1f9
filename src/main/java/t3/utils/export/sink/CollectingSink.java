/*
 * Keeps every written document in memory in arrival order. open and close do nothing, and
 * getDocuments returns a read-only view that also shows later writes.
 */
package t3.utils.export.sink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.document.DocumentField2;

public final class CollectingSink implements ExportSink {

	private final List<DocumentField2> documents = new ArrayList<>();

	@Override
	public void open() {}

	@Override
	public void write(DocumentField2 doc, ProgressReporter progress) {
		this.documents.add(doc);
	}

	@Override
	public void close() {}

	public List<DocumentField2> getDocuments() {
		return Collections.unmodifiableList(documents);
	}

}
