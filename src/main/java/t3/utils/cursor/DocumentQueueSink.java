package t3.utils.cursor;

import app.utils.document.DocumentField2;
import t3.utils.export.csv.DocumentWriter;

/**
 * DocumentWriter that passes the documents to the owner's queue.
 */
class DocumentQueueSink implements DocumentWriter {
	
	final ThreadedCsvIterator owner;
	
	DocumentQueueSink(ThreadedCsvIterator owner) {
		this.owner = owner;
	}
	
	@Override
	public void write(DocumentField2 document) throws InterruptedException {
		// An interrupt while waiting on the queue propagates to the caller.
		owner.queue.put(QueueEntry.ofDocument(document));
	}
}
