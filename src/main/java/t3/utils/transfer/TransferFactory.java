/*
 * Builds a collection-copy MigrationTask: an ExportJob that scans the whole source collection
 * feeds a CollectionCopyTask that writes into the target, and the task carries the default no-op
 * callback.
 */
package t3.utils.transfer;

import app.utils.connman.Connection3;
import app.utils.export.ConflictPolicy;
import t3.utils.cursor.ExportJob;
import t3.utils.cursor.ScanResult;
import t3.utils.export.sink.ExportSink;
import t3.utils.mapping.aggregate.FindQuery;

/**
 * Factory method for creating a MigrationTask that copies a collection.
 */
public class TransferFactory {
	private TransferFactory() {
	}

	public static MigrationTask create(Connection3 source, String sourceDB, String sourceColl,
			Connection3 target, String targetDB, String targetColl, boolean replaceCollection, ConflictPolicy onConflict,
			boolean preserveIndexes, boolean preserveValidations) {

		ScanResult scan = new ExportJob(source, FindQuery.createWithConnection(source, sourceDB, sourceColl), true,
				true);

		// The arguments cross over: the source connection and database fill the copy task's
		// targetClient/targetDatabase, used to read time-series info, and the target's fill
		// sourceClient/sourceDatabase/sourceCollection, where the validator collMod is sent.
		ExportSink sink = new CollectionCopyTask(target, targetDB, targetColl, onConflict, replaceCollection,
				// copy task specific args
				(ExportJob) scan, source, sourceDB, preserveIndexes, preserveValidations,
				// used to copy the collection validator
				target, targetDB, targetColl);

		return new MigrationTask(scan, sink);
	}
}
