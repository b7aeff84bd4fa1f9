package t3.utils.scan.docs;

import java.util.Collection;

import org.bson.Document;

import app.utils.NamedThread;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.cursor.PagedCursor;
import t3.utils.schema.SchemaScanHandle;
import t3.utils.schema.SchemaScanListener;
import app.utils.settings.EntryOrder;

/**
 * Helper class for running schema scans.
 */
public class SchemaScannerMongoDB extends t3.utils.schema.SchemaScanner {
	/**
	 * Reads the newest documents of the given collection on a background
	 * thread and reports the scanned schema to the callback.
	 */
	@Override
    public void scan(Connection3 connection,
                                       String databaseName, String collectionName,
                                       int maxSamples, boolean includeSample,
                                       SchemaScanListener callback, int skipLimit) {
		// Without a connection no thread is started and the callback is never invoked.
		if (connection == null)
			return;
		// active stays false while a scan runs. The completion listeners set it back to true.
		active = false;
		// Sorting by _id descending, together with the limit, reads the maxSamples documents with
		// the highest _id.
		Document sortBy = new Document("_id", -1);
		FindQuery queryInfo = FindQuery.createWithConnection(
				connection, databaseName, collectionName).sort2(sortBy).limit2(maxSamples);
		
		// skipLimit fills the sampleSize slot of SchemaScanCallback, and maxSamples is also given
		// to the paged cursor.
		scanTask = new PagedCursor(connection, queryInfo, 
			new SchemaScanCallback(this, includeSample, skipLimit, 
				databaseName, collectionName, callback), maxSamples);
		// Each call replaces scanThread and scanTask. A previous thread is not stopped here.
		scanThread = new NamedThread(scanTask, "SchemaScannerMongoDB::readAndScanDocuments");
		scanThread.start();
	}
	
	private Thread scanThread = null;
	private Runnable scanTask = null;

	/**
	 * Scans the documents of the given collection in live mode on a
	 * background thread, publishing the merged schema to the result sink.
	 */
	@Override
    @Deprecated
	public void scan(Connection3 connection, String databaseName,
	                                    String collectionName, boolean includeSample,
	                                    SchemaScanHandle resultSink, Collection initialDocs,
	                                    int skipLimit, EntryOrder order) {
		active = false;
		// Each call starts with a fresh batch, so the merged schema holds only initialDocs and the
		// documents read by this run.
		DocumentField2 batchField = new DocumentField2();
		// LAST_ENTRIES reads from the highest _id down, and every other order reads ascending. No
		// limit is set; the result sink decides when to stop through shouldStop.
		Document sortBy = new Document("_id", EntryOrder.LAST_ENTRIES == order ? -1 : 1);
		FindQuery queryInfo = FindQuery.createWithConnection(
				connection, databaseName, collectionName).sort2(sortBy);
		scanTask = new DocumentRetriever(this, connection, queryInfo,
		        new ScanCompletionListener(this, resultSink), 
				resultSink, batchField, includeSample, initialDocs, skipLimit);
		scanThread = new NamedThread(scanTask, "SchemaScannerMongoDB::LiveReadAndScanDocuments");
		scanThread.start();
	}

}
