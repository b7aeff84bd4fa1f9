/*
 * Builds an uncached pair from two places. DocPairFetcher fetches the live target document, and
 * the source document is rebuilt from the stored collection entry for the capture id. processPair
 * then compares them while skipping the ignored fields.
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
import app.sync.changelog.sqlite.SqlDeleteChange;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;
import app.restore.document.DocumentConverter;
import app.task.TaskContext;
import app.utils.connman.Connection3;

public class FetchDocumentTask extends BatchTask {

	public FetchDocumentTask(TaskContext context) {
		super(context);
	}

	@Override
	protected DocumentPair buildResult(DiffItem diffItem, DocPairFetcher fetcher) throws StoreException {
		final CollectionStore store = context.getSource();
		final CaptureId target = context.getTarget();
		final ComparisonConfig config = context.getConfig();
		final FieldMatcher ignoredFields = config.getIgnoredFields();
		Connection3 connManager = context.getConnManager();
		String collectionName = config.getSourceConfig().getCollectionName();

		Object sourceId = diffItem.getSourceValue();
		Document targetDoc = fetcher.fetchDocument(sourceId, config.getTargetConfig(), connManager);
		Document sourceDoc = findDocument(sourceId.toString(), target, collectionName, store);
		// Source document goes first in the pair and target second, unlike FetchHistoryPairTask,
		// which puts the filter first.
		return fetcher.processPair(new FetchedDocPair(sourceDoc, targetDoc), diffItem, ignoredFields);
	}

	/**
	 * Any failure, including a missing entry or a conversion error, surfaces as a StoreException
	 * that wraps the cause.
	 */
	protected Document findDocument(String id, CaptureId target, String collectionName, CollectionStore store) throws StoreException {
		try {

			// An absent entry becomes a RuntimeException, which the catch below rewraps as
			// StoreException.
			SqlDeleteChange deleteDoc = store.findCollectionEntry(collectionName, id, target)
					.orElseThrow(() -> new RuntimeException("No such document with id: " + id + " in Collection History"));
			return DocumentConverter.convert(deleteDoc);
		} catch (Exception e) {
			throw new StoreException(e);
		}
	}
}
