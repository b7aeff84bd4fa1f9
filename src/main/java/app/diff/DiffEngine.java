package app.diff;

import com.mongodb.client.MongoClient;

import app.compare.ComparisonConfig;
import app.compare.SyncStatus;

/**
 * Compares the documents of two collections.
 */
public interface DiffEngine {

	/**
	 * Listeners are called from the thread that runs compare.
	 */
	void addListener(ProgressListener listener);

	/**
	 * Runs the comparison on the calling thread and returns what it found; a cancelled run returns
	 * what was found until then.
	 */
	SyncStatus compare(ComparisonConfig config, MongoClient sourceClient, MongoClient targetClient);

	/** Stops a running comparison. */
	void cancel();
}
