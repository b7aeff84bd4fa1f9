/*
 * Background task that creates an index on the tab's collection from the given keys and options.
 * Before creating, it either rejects an indexName that is already listed or, when recreating,
 * drops oldName. It then shows an in-progress status on the tab's panel, calls createIndex, and
 * lists the indexes again to confirm that indexName is present.
 */
package app.eldanex.gui.index;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import java.util.function.Supplier;

import org.bson.Document;

import t3.utils.task.AbstractDbTask;
import t3.utils.widgets.SwtUtils;

/** Builds the index, dropping the old one first when recreating. */
class IndexBuildTask extends AbstractDbTask {

	final IndexManagerTab owner;

	final String oldName;
	final boolean dropExisting;
	final String indexName;
	final Document keys;
	final IndexOptions options;

	IndexBuildTask(IndexManagerTab owner,
					boolean dropExisting, String oldName,
					String indexName, Document keys, IndexOptions options) {

		this.owner = owner;
		this.dropExisting = dropExisting;
		this.oldName = oldName;
		this.indexName = indexName;
		this.keys = keys;
		this.options = options;
	}

	@Override
	public void doExecute() {

		MongoCollection<Document> c = owner.connection.getDatabase(owner.database)
				.getCollection(owner.collection);

		// Without a drop, a name already present in listIndexes fails the task with an
		// IndexException carrying code 100 before any build starts.
		if (!dropExisting) {
			// check if name already exists
			boolean indexCreated = false;
			for (Document idx : c.listIndexes()) {
				if (null != indexName && indexName.equals(idx.getString("name"))) {
					indexCreated = true;
					break;
				}
			}
			if (indexCreated) {
				throw new IndexException(
						"The build returned no error, but the new index could not be created.\nProbably, another index with the exact same key set already exists.",
						100);
			}
		} else {
			// drop the existing index
			for (Document idx : c.listIndexes()) {
				// oldName must be non-null on this path. The drop runs only when the list contains
				// it, so a missing old index is skipped without error.
				if (oldName.equals(idx.getString("name"))) {
					c.dropIndex(oldName);
				}
			}
		}

		final boolean isRecreate = dropExisting;
		// The Supplier returns null because only the status update is wanted, not a value.
		SwtUtils.getFromDisplayThread((Supplier<Object>) () -> {
			owner.statusPanel.showStatus(isRecreate ? "Index drop and recreation is in progress" : "Index creation is in progress", IndexStatus.IN_PROGRESS);
			return null;
		});

		c.createIndex(keys, options);

		// Verification example: with indexName "a_1" and listed names "_id_" and "a_1", the loop
		// stops at the second entry and the task succeeds. A null indexName always ends in the
		// IllegalArgumentException.
		boolean indexCreated = false;
		for (Document idx : c.listIndexes()) {
			if (null != indexName && indexName.equals(idx.getString("name"))) {
				indexCreated = true;
				break;
			}
		}
		if (!indexCreated) {
			throw new IllegalArgumentException(
					"The build returned no error, but the new index was not created.\nProbably, another index with the exact same key set already exists.");
		}
	}
}
