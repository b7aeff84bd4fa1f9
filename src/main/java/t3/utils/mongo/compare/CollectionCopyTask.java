package t3.utils.mongo.compare;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.UpdateResult;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection3;
import app.utils.docsview.ViewOptions;
import t3.utils.endpoint.Endpoint;
import t3.utils.endpoint.ValuePair;
import t3.utils.task.AbstractDbTask;
import t3.utils.uuid.BsonUtils;

/**
 * Copies the values of the given fields from source documents to their counterparts in the target
 * collection, one update per document pair: fields the source document has are set, fields it
 * lacks are removed from the target. Progress is the number of pairs handled out of all pairs.
 */
public class CollectionCopyTask extends AbstractDbTask implements ViewOptions {

	/** Dotted field paths. */
	private final List targetFields;
	/** ValuePair per document pair; targetEp tells which of its values is the target's _id. */
	private final List targetDocIds;
	private final Endpoint targetEp;
	/** Whether a missing target document is created (the same role as CollectionSync's upsert). */
	private final boolean upsert;
	private final Connection3 sourceConn;
	private final String sourceDb;
	private final String sourceColl;
	private final Connection3 targetConn;
	private final String targetDb;
	private final String targetColl;

	private volatile boolean started = false;
	private volatile boolean finished = false;
	private volatile boolean cancelled = false;
	private volatile long processed = 0;

	public CollectionCopyTask(List targetFields, List targetDocIds, Endpoint targetEp, boolean upsert,
			Connection3 sourceConn, String sourceDb, String sourceColl,
			Connection3 targetConn, String targetDb, String targetColl) {
		this.targetFields = targetFields;
		this.targetDocIds = targetDocIds;
		this.targetEp = targetEp;
		this.upsert = upsert;
		this.sourceConn = sourceConn;
		this.sourceDb = sourceDb;
		this.sourceColl = sourceColl;
		this.targetConn = targetConn;
		this.targetDb = targetDb;
		this.targetColl = targetColl;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public long getTotalSize() {
		return targetDocIds.size();
	}

	@Override
	public long getProcessedSize() {
		return processed;
	}

	@Override
	public void doExecute() {
		// The state is reset on each run, so the same task can be executed again with fresh
		// progress.
		started = true;
		finished = false;
		cancelled = false;
		processed = 0;
		try {
			MongoCollection source = sourceConn.getDatabase2(sourceDb).getCollection(sourceColl);
			MongoCollection target = targetConn.getDatabase2(targetDb).getCollection(targetColl);
			for (ValuePair pair : (List<ValuePair>) targetDocIds) {
				if (cancelled) {
					break;
				}
				// The order within a pair follows targetEp: with Endpoint.TARGET the first value
				// is the source's _id and the second the target's; otherwise the other way round.
				Object sourceId = targetEp == Endpoint.TARGET ? pair.first : pair.second;
				Object targetId = targetEp == Endpoint.TARGET ? pair.second : pair.first;
				// This is counted before the null check, so skipped pairs still move progress
				// towards getTotalSize().
				processed++;
				// A pair lacking either side is skipped, and its flag keeps whatever value it had.
				if (sourceId == null || targetId == null) {
					continue;
				}
				pair.flag = copyValues(source, target, sourceId, targetId);
			}
		} finally {
			// finished is set even when an update throws, so whoever polls isFinished stops
			// waiting.
			finished = true;
		}
	}

	/**
	 * @return whether the target document was changed (or created)
	 */
	private boolean copyValues(MongoCollection source, MongoCollection target, Object sourceId, Object targetId) {
		// A source document that no longer exists leaves the target untouched; nothing is unset.
		Document sourceDoc = (Document) source.find(new Document("_id", sourceId)).first();
		if (sourceDoc == null) {
			return false;
		}
		Document set = new Document();
		Document unset = new Document();
		for (Object field : targetFields) {
			String path = (String) field;
			if (BsonUtils.hasField(sourceDoc, path)) {
				// The value is read along the path's segments; $set with the dotted path writes it
				// into the nested document of the target.
				set.put(path, BsonUtils.getPath(sourceDoc, Arrays.asList(path.split("\\."))));
			} else {
				// $unset ignores the value given; any placeholder works.
				unset.put(path, "");
			}
		}
		Document update = new Document();
		if (!set.isEmpty()) {
			update.put("$set", set);
		}
		if (!unset.isEmpty()) {
			update.put("$unset", unset);
		}
		// This happens only with no fields at all; no empty update is sent.
		if (update.isEmpty()) {
			return false;
		}
		UpdateResult result = target.updateOne(new Document("_id", targetId), update, new UpdateOptions().upsert(upsert));
		setUpdateResult(result);
		// A matched document whose values were already equal counts as unchanged; with upsert, a
		// created one counts as changed.
		boolean changed = result.getModifiedCount() > 0 || result.getUpsertedId() != null;
		if (changed) {
			// Only changed documents add to this count, while processed counts every pair.
			processedCount++;
		}
		return changed;
	}
}
