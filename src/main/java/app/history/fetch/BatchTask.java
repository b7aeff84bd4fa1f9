/*
 * Runs one page of a comparison. It takes the slice of the context's id list that starts at skip
 * and holds at most limit items, builds a DocumentPair for each, and hands the list to
 * completeResults. Pairs with an entry in the DocumentPairCache are built from the cached filter
 * and update, and the rest come from the subclass's buildResult. Any failure is reported through
 * context.fail, and the thread is then marked interrupted.
 */
package app.history.fetch;

import com.mongodb.MongoInterruptedException;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.compare.ComparisonConfig;
import app.compare.DocPairFetcher;
import app.compare.FieldMatcher;
import app.compare.treeview.DiffItem;
import app.compare.ui.DocumentPair;
import t3.compare.ui.docs.FetchedDocPair;
import app.restore.model.DocumentKey;
import app.restore.model.DocumentPairCache;
import t3.store.client.StoreException;
import app.task.TaskContext;
import app.utils.InterruptedTaskException;

public abstract class BatchTask implements Runnable {


	final protected TaskContext context;

	public BatchTask(TaskContext context) {
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			List<DiffItem> ids = context.getIds();
			int skip = context.getSkip();
			int limit = context.getLimit();
			ComparisonConfig config = context.getConfig();
			DocumentPairCache stats = context.getStats();

			FieldMatcher ignoredFields = config.getIgnoredFields();
			List<DocumentPair> documentPairs = new ArrayList<>();
			// Example: skip 20, limit 10 and 25 ids give items 20 to 24; a skip past the list size
			// makes subList throw, which ends in context.fail.
			for (DiffItem diffItem : ids.subList(skip, Math.min(skip + limit, ids.size()))) {
				// Checked before each item so a cancelled task stops between documents rather than
				// finishing the page.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedTaskException();
				}
				final Object sourceId = diffItem.getSourceValue();
				final DocPairFetcher fetcher = new DocPairFetcher(config);
				DocumentKey key = DocumentKey.of(sourceId);
				// cached pairs are used directly, everything else is built by the subclass
				if (stats.hasEntry(key)) {
					Document updates = stats.getUpdate(key);
					Document filter = stats.getFilter(key);

					documentPairs.add(fetcher.processPair(
							new FetchedDocPair(filter, updates), diffItem, ignoredFields));
				} else {
					documentPairs.add(buildResult(diffItem, fetcher));
				}
			}
			context.completeResults(documentPairs);
		}catch (MongoInterruptedException  e){
			Logger.error(e);
			context.fail(new InterruptedTaskException());
			Thread.currentThread().interrupt();
		}
		catch (Exception e) {
			Logger.error(e);
			context.fail(e);
			Thread.currentThread().interrupt();
		}
	}

    abstract DocumentPair buildResult(DiffItem diffItem, DocPairFetcher fetcher) throws StoreException;
}
