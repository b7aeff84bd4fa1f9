/*
 * Builds an uncached pair from the live target document and the stored change set for the id. When
 * the target document exists, the changes are applied to it to produce the source. Otherwise the
 * filter part of the change set stands in as the source document.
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
import app.utils.connman.Connection3;

public class FetchOrCreateDocumentTask extends BatchTask {

	public FetchOrCreateDocumentTask(TaskContext context) {
		super(context);
	}

	@Override
	protected DocumentPair buildResult(DiffItem diffItem, DocPairFetcher fetcher) throws StoreException {
		final CollectionStore store = context.getSource();
		final CaptureId target = context.getTarget();
		final ComparisonConfig config = context.getConfig();
		Connection3 connManager = context.getConnManager();

		final FieldMatcher ignoredFields = config.getIgnoredFields();
		String collectionName = config.getSourceConfig().getCollectionName();

		Object sourceId = diffItem.getSourceValue();
		Document targetDoc = fetcher.fetchDocument(sourceId, config.getTargetConfig(), connManager);
		// The history entry is required even when the target document exists; without it this item
		// fails the whole page.
		MongoChangeSet entityLog = store.findEntry(collectionName, sourceId.toString(), target).orElseThrow(() -> new RuntimeException("No such document with id: " + sourceId + " in Collection History"));
		Document sourceDoc;
		// With no target document to patch, the filter from the change set is used as the source
		// instead.
		if (targetDoc != null) {
			sourceDoc = DocumentPatcher.applyChanges(entityLog, targetDoc);
		} else {
			sourceDoc = DocumentPatcher.toFilterAndUpdate(entityLog).filter;
		}
		// Source first and target second, as in FetchDocumentTask; the target side may be null
		// here.
		return fetcher.processPair(new FetchedDocPair(sourceDoc, targetDoc), diffItem, ignoredFields);
	}
}
