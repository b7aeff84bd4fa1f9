/*
 * Queue element that carries either one document, or, from endMarker, a null document flagged as
 * the end of the stream.
 */
package t3.utils.cursor;

import app.utils.document.DocumentField2;

class QueueEntry {
	
	final boolean end;
	final DocumentField2 document;
	
	private QueueEntry(boolean end, DocumentField2 document) {
		this.end = end;
		this.document = document;
	}
	
	
	public static QueueEntry ofDocument(DocumentField2 document) {
		return new QueueEntry(false, document);
	}
	
	public static QueueEntry endMarker() {
		return new QueueEntry(true, null);
	}
}
