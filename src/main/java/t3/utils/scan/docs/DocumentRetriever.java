package t3.utils.scan.docs;

import java.util.Collection;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.uuid.DocumentConverter;
import t3.utils.schema.SchemaScanHandle;
import t3.utils.schema.SchemaScanner;

/**
 * "Live" schema scanning of MongoDB documents.
 * Merges the field schema of each document read into a batch
 * and publishes the merged schema to the result sink.
 * When the batch has not been modified by the initial documents,
 * up to skipLimit documents are read before the result sink is
 * consulted on whether to stop.
 */
class DocumentRetriever extends DocumentReader {
	/**
	 * Number of documents still to be read before the result sink
	 * is consulted again.
	 */
	int pendingSkips = 0;
	final SchemaScanHandle resultSink;
	
	/**
	 * Used to collect the merged results of each incoming document.
	 */
	final DocumentField2 batch;

	final boolean includeSample;
	final Collection initialDocs;
	final int skipLimit;
	final SchemaScannerMongoDB owner;

	DocumentRetriever(SchemaScannerMongoDB owner, Connection3 connection, CollectionInfo cursor,
		ReadListener listener, SchemaScanHandle resultSink, DocumentField2 batch,
		boolean includeSample, Collection initialDocs, int skipLimit) {
		super(connection, cursor, listener);
		this.owner = owner;
		this.resultSink = resultSink;
		this.batch = batch;
		this.includeSample = includeSample;
		this.initialDocs = initialDocs;
		this.skipLimit = skipLimit;
	}

	@Override
	protected void processDocument(DocumentField2 field, Document document) {
		// A null field is rebuilt from the raw document.
		if (field == null)
			field = DocumentConverter.toFieldTree(document);
		// Merging, counting and publishing run under the lock on the sink's result. Code that
		// synchronizes on the same object sees the batch and scanCount change together.
		synchronized (resultSink.getResult()) {
			if (field != null) {
				SchemaScanner.mergeInto(batch, field, includeSample);
			}
			// scanCount counts every processed document, including one whose field stayed null.
			owner.scanCount++;
			resultSink.setRoot(batch);
		}
		super.processDocument(field, document);
	}

	@Override
	protected boolean shouldStop() throws InterruptedException {
		// While skips remain, reads go ahead without asking the sink. For example, skipLimit 100
		// lets 100 documents through before awaitResult is first called.
		if (pendingSkips > 0) {
			pendingSkips--;
		} else {
			// awaitResult may block, and its return value decides whether reading stops.
			return resultSink.awaitResult();
		}
		return false;
	}


	/**
	 * Merges the initial documents into the batch, then reads further
	 * documents from the cursor unless there is nothing left to do.
	 */
	public void run() {
		// aborted stays true for the whole run. It is cleared after the try block, also when an
		// Exception was caught.
		resultSink.setAborted(true);
		try {
			// The elements of initialDocs are cast to DocumentField2. Any other element type
			// throws and is logged below.
			if ((initialDocs != null) && !initialDocs.isEmpty()) {
				synchronized (resultSink.getResult()) {
					for (DocumentField2 field : (Collection<DocumentField2>)initialDocs)
						SchemaScanner.mergeInto(batch, field, includeSample);
					resultSink.setRoot(batch);
				}
			}
			// Skips are granted only when the initial documents left the batch unmodified.
			if (!batch.isModified())
				pendingSkips = skipLimit;
			// The cursor is read only when skips are pending or the sink is finished. Otherwise
			// the sink is unpaused without reading.
			if ((pendingSkips > 0) || resultSink.isFinished())
				super.run();
			else 
				resultSink.setPaused(false);
		} catch (Exception exc) {
			Logger.error(exc, "Problem with DocumentRetriever");
		}
		resultSink.setAborted(false);
	}
}
