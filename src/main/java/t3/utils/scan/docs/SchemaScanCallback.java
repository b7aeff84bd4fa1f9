package t3.utils.scan.docs;

import app.utils.CursorResult;
import app.utils.document.DocumentField2;
import app.utils.cursor.CursorListener;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;

/**
 * The callback class that is invoked when the cursor has
 * encountered problems or has completed naturally.
 * When the cursor completes, the schema scan is considered done.
 * For an interrupted or failed cursor, the scan is reported as aborted.
 */
class SchemaScanCallback implements CursorListener {
	final boolean includeSample;
	final int sampleSize;
	final String databaseName, collectionName;
	final SchemaScanListener callback;
	final SchemaScannerMongoDB owner;
	
	SchemaScanCallback(SchemaScannerMongoDB owner, boolean includeSample, int sampleSize, 
		String databaseName, String collectionName, SchemaScanListener callback) {
		this.owner = owner;
		this.includeSample = includeSample;
		this.sampleSize = sampleSize;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.callback = callback;
	}

	/** {@inheritDoc} */
	@Override
	public void onDone(CursorResult result) {
		// A cursor that completes naturally is reported as not aborted.
		finishScan(result, false);
	}

	/** {@inheritDoc} */
	@Override
	public void onInterrupted(CursorResult result) {
		finishScan(result, true);
	}

	/** {@inheritDoc} */
	@Override
	public void onError(CursorResult result, Throwable throwable) {
		// Errors and interrupts still build a schema from whatever the result holds, flagged as
		// aborted.
		finishScan(result, true);
	}

	private void finishScan(CursorResult result, boolean aborted) {
		// active is set before the schema is built, so it is already true if buildSchema throws.
		owner.active = true;
			// From SchemaScannerMongoDB, sampleSize receives that caller's skipLimit argument.
			DocumentField2 schemaField = SchemaScanner.mergeLimited(
				result.getDocument().getDocuments(), includeSample, sampleSize);
		// For example, "shop" and "orders" name the schema "shop.orders".
		schemaField.setName(databaseName + "." + collectionName);
		callback.schemaScanDone(schemaField, aborted);
	}

}
