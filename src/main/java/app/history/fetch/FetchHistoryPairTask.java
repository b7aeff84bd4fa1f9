/*
 * Builds an uncached pair purely from history, without querying the live database. DocumentPatcher
 * splits the change set stored for the id at the capture into a filter and an update, and
 * processPair compares these two documents.
 */
package app.history.fetch;

import org.bson.Document;

import app.compare.ComparisonConfig;
import app.compare.DocPairFetcher;
import app.compare.FieldMatcher;
import app.compare.treeview.DiffItem;
import app.compare.ui.DocumentPair;
import t3.compare.ui.docs.FetchedDocPair;
import app.capture.CaptureId;
import app.sync.changelog.mongo.MongoChangeSet;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;
import app.restore.document.DocumentPatcher;
import app.task.TaskContext;

public class FetchHistoryPairTask extends BatchTask {

	public FetchHistoryPairTask(TaskContext context) {
		super(context);
	}

	@Override
	protected DocumentPair buildResult(DiffItem diffItem, DocPairFetcher fetcher) throws StoreException {
		final CollectionStore store = context.getSource();
		final CaptureId target = context.getTarget();
		final ComparisonConfig config = context.getConfig();
		final FieldMatcher ignoredFields = config.getIgnoredFields();
		String collectionName = config.getSourceConfig().getCollectionName();
		Object sourceId = diffItem.getSourceValue();
		// A missing history entry throws RuntimeException, which BatchTask reports through
		// context.fail and which ends the whole page.
		MongoChangeSet entityLog = store.findEntry(collectionName, sourceId.toString(), target).orElseThrow(() -> new RuntimeException("No such document with id: " + sourceId + " in Collection History"));
		app.restore.document.DocumentPair pair = DocumentPatcher.toFilterAndUpdate(entityLog);
		Document sourceDoc = pair.update;
		Document targetDoc = pair.filter;

		// The filter goes first and the update second, the same order BatchTask uses for cached
		// pairs, even though the local names call them target and source.
		return fetcher.processPair(new FetchedDocPair(targetDoc, sourceDoc), diffItem, ignoredFields);
	}
}
