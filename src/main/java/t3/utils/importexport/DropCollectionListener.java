/*
 * Wraps an import callback so that the target collection is dropped when an import does not end
 * cleanly. Cancel, exception and error message always drop it, and completion drops it unless
 * keepCollection is set. The drop runs before the event is forwarded to the delegate. Plain
 * messages pass straight through.
 */
package t3.utils.importexport;

import com.mongodb.client.MongoDatabase;

import org.pmw.tinylog.Logger;

import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.TransferStats;

class DropCollectionListener implements ImportCallback {
	final boolean keepCollection;
	final ImportCallback delegate;
	final MongoDatabase database;
	final String collectionName;

	DropCollectionListener(boolean keepCollection, ImportCallback delegate, MongoDatabase database,
			String collectionName) {
		this.keepCollection = keepCollection;
		this.delegate = delegate;
		this.database = database;
		this.collectionName = collectionName;
	}

	@Override
	public void onComplete(TransferStats result) {
		if (!keepCollection) {
			dropCollection();
		}
		delegate.onComplete(result);
	}

	@Override
	public void onCancel(TransferStats result) {
		dropCollection();
		delegate.onCancel(result);
	}

	@Override
	public void onException(TransferStats result, Throwable exception) {
		dropCollection();
		delegate.onException(result, exception);
	}

	@Override
	public void onErrorMessage(TransferStats result, String message) {
		dropCollection();
		delegate.onErrorMessage(result, message);
	}

	@Override
	public void onMessage(String message) {
		delegate.onMessage(message);
	}

	private void dropCollection() {
		try {
			database.getCollection(collectionName).drop();
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
