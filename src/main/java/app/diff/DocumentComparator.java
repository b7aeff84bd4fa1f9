package app.diff;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMapping;
import app.compare.FieldMatchRule;
import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.compare.PathMode;
import app.compare.SyncStatus;
import app.utils.NamedThread;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.uuid.DocumentConverter;
import t3.utils.widgets.SwtUtils;

/**
 * Compares two collections document by document.
 *
 * <p>Every document that the filter of its side selects is given a match key: its _id, or the
 * values of the match fields. Keys found once on each side make a pair; the two documents are
 * read in batches and compared with the options of the comparison (compared or ignored fields,
 * numbers, float tolerance, nulls). Keys found on one side only give source-only or target-only
 * documents, keys found more than once on a side give the multiple matches (n:m). Documents that
 * lack a match field are counted apart.</p>
 */
public class DocumentComparator implements DiffEngine {

	private final Shell shell;
	private final ProgressNotifier notifier = new ProgressNotifier();
	/**
	 * Volatile: cancel is called from another thread while the loops of compare read this flag.
	 */
	private volatile boolean cancelled = false;

	public DocumentComparator(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void addListener(ProgressListener listener) {
		notifier.addListener(listener);
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public SyncStatus compare(ComparisonConfig config, MongoClient sourceClient, MongoClient targetClient) {
		// Reset, so that a run started after a cancelled one is not stopped at once.
		cancelled = false;
		SyncStatus status = new SyncStatus(config);
		// Empty collections, so that a run that fails or is cancelled early still returns lists,
		// not nulls.
		status.setItems(new ArrayList());
		status.setIncludedFields(new LinkedHashSet());
		status.setExcludedFields(new LinkedHashSet());
		status.setResults(new ArrayList());
		status.setStartTime(Instant.now());
		status.setRunning(true);
		notifier.notifyStart();

		ListenerPoller poller = new ListenerPoller(notifier);
		new NamedThread(poller, "Comparison progress").start();
		try {
			run(config, sourceClient, targetClient, status);
		} catch (Exception e) {
			Logger.error(e, "Comparison failed");
			// A failure is reported as cancelled, so listeners treat the partial status as
			// incomplete. The exception is not rethrown.
			cancelled = true;
			notifier.notifyMessage("Comparison failed: " + e.getMessage());
			if (shell != null && !shell.isDisposed()) {
				SwtUtils.asyncExecIfAlive(shell, () -> MessageDialogs.showError(shell, "Comparison failed", e));
			}
		} finally {
			// Runs on failure too: the poller stops, then the result is sent once.
			poller.stopped = true;
			notifier.notifyResult(status, cancelled);
		}
		return status;
	}

	private void run(ComparisonConfig config, MongoClient sourceClient, MongoClient targetClient, SyncStatus status) {
		CollectionConfig sourceConfig = config.getSourceConfig();
		CollectionConfig targetConfig = config.getTargetConfig();
		MongoCollection<Document> source = sourceClient.getDatabase(sourceConfig.getDatabaseName())
				.getCollection(sourceConfig.getCollectionName());
		MongoCollection<Document> target = targetClient.getDatabase(targetConfig.getDatabaseName())
				.getCollection(targetConfig.getCollectionName());
		Document sourceFilter = parse(sourceConfig.getFilterQuery());
		Document targetFilter = parse(targetConfig.getFilterQuery());
		List<FieldMatchRule> matchRules = config.getEffectiveMatchFields().getFields();

		notifier.notifyMessage("Counting documents");
		long sourceCount = source.countDocuments(sourceFilter);
		long targetCount = target.countDocuments(targetFilter);
		notifier.notifyTotals(sourceCount, targetCount);
		// Progress over both reads, e.g. 1000 source + 800 target documents give 1800 steps.
		long scanTotal = sourceCount + targetCount;

		notifier.notifyMessage("Reading source documents");
		long[] counts = new long[2];
		Map<Object, List<Object>> sourceKeys = readKeys(source, sourceFilter, config, matchRules, counts, 0, scanTotal);
		// The status fields are reused: lastVersion and processed hold the source's keyed and
		// keyless counts; sequence and total below hold the target's.
		status.setLastVersion(counts[0]);
		status.setProcessed(counts[1]);
		if (cancelled) {
			return;
		}

		notifier.notifyMessage("Reading target documents");
		// Offset, so that the target read continues the progress where the source read ended.
		long sourceRead = counts[0] + counts[1];
		counts = new long[2];
		Map<Object, List<Object>> targetKeys = readKeys(target, targetFilter, config, matchRules, counts, sourceRead,
				scanTotal);
		status.setSequence(counts[0]);
		status.setTotal(counts[1]);
		if (cancelled) {
			return;
		}

		List<Pair> pairs = new ArrayList<>();
		Set<Object> sourceOnly = new LinkedHashSet<>();
		Set<Object> targetOnly = new LinkedHashSet<>();
		List<FieldMapping> multipleMatches = new ArrayList<>();
		for (Map.Entry<Object, List<Object>> entry : sourceKeys.entrySet()) {
			List<Object> sourceIds = entry.getValue();
			List<Object> targetIds = targetKeys.get(entry.getKey());
			if (targetIds == null) {
				sourceOnly.addAll(sourceIds);
			} else if (sourceIds.size() == 1 && targetIds.size() == 1) {
				pairs.add(new Pair(sourceIds.get(0), targetIds.get(0)));
			} else {
				FieldMapping mapping = new FieldMapping(keyValues(entry.getKey(), config, matchRules));
				mapping.getSourceKeys().addAll(sourceIds);
				mapping.getTargetKeys().addAll(targetIds);
				multipleMatches.add(mapping);
			}
		}
		for (Map.Entry<Object, List<Object>> entry : targetKeys.entrySet()) {
			if (!sourceKeys.containsKey(entry.getKey())) {
				targetOnly.addAll(entry.getValue());
			}
		}
		// includedFields and excludedFields hold the source-only and target-only _ids, and results
		// holds the n:m entries.
		status.setIncludedFields(sourceOnly);
		status.setExcludedFields(targetOnly);
		status.setResults(multipleMatches);

		notifier.notifyMessage("Comparing documents");
		List<Pair> differing = new ArrayList<>();
		long identical = 0;
		// At least 1: a batch size of 0 would never advance start.
		int batchSize = Math.max(1, config.getBatchSize());
		Document sourceProjection = parse(sourceConfig.getProjectionFields());
		Document targetProjection = parse(targetConfig.getProjectionFields());
		// E.g. 250 pairs with batch size 100 give the batches 0–99, 100–199 and 200–249.
		for (int start = 0; start < pairs.size() && !cancelled; start += batchSize) {
			List<Pair> batch = pairs.subList(start, Math.min(start + batchSize, pairs.size()));
			List<Object> sourceIds = new ArrayList<>();
			List<Object> targetIds = new ArrayList<>();
			for (Pair pair : batch) {
				sourceIds.add(pair.getFirst());
				targetIds.add(pair.getSecond());
			}
			Map<Object, Document> sourceDocs = readByIds(source, sourceIds, sourceProjection);
			Map<Object, Document> targetDocs = readByIds(target, targetIds, targetProjection);
			for (Pair pair : batch) {
				// Looked up through idKey, because binary _ids come back as new arrays. A document
				// no longer found stays null.
				Document sourceDoc = sourceDocs.get(idKey(pair.getFirst()));
				Document targetDoc = targetDocs.get(idKey(pair.getSecond()));
				if (t3.utils.bson.codec.DocumentComparator.compareDocuments(prepare(sourceDoc, config),
						prepare(targetDoc, config), config)) {
					identical++;
				} else {
					differing.add(pair);
				}
			}
			notifier.setProgress(Math.min(start + batchSize, pairs.size()), pairs.size());
		}
		// pending holds the number of identical pairs, and items holds the differing pairs.
		status.setPending(identical);
		status.setItems(differing);
	}

	/**
	 * Reads the match key of every document the filter selects: key -> _ids of the documents that
	 * have it. counts[0] gets the documents read, counts[1] those lacking a match field.
	 */
	private Map<Object, List<Object>> readKeys(MongoCollection<Document> collection, Document filter,
			ComparisonConfig config, List<FieldMatchRule> rules, long[] counts, long progressOffset, long progressTotal) {
		Map<Object, List<Object>> keys = new LinkedHashMap<>();
		FindIterable<Document> find = collection.find(filter);
		Document projection = keyProjection(config, rules);
		if (projection != null) {
			find = find.projection(projection);
		}
		try (MongoCursor<Document> cursor = find.batchSize(Math.max(1, config.getBatchSize())).iterator()) {
			// Cancel is checked per document; the keys read so far are returned.
			while (cursor.hasNext() && !cancelled) {
				Document doc = cursor.next();
				Object key = matchKey(doc, config, rules);
				if (key == null) {
					counts[1]++;
				} else {
					counts[0]++;
					// The raw _id is kept for the later $in query. LinkedHashMap keeps the keys in
					// read order.
					keys.computeIfAbsent(key, k -> new ArrayList<>()).add(doc.get("_id"));
				}
				notifier.setProgress(progressOffset + counts[0] + counts[1], progressTotal);
			}
		}
		return keys;
	}

	/**
	 * Only _id and the top-level fields of the match fields are read, unless a match field may
	 * occur anywhere.
	 */
	private static Document keyProjection(ComparisonConfig config, List<FieldMatchRule> rules) {
		Document projection = new Document("_id", 1);
		if (config.isMatchOnId()) {
			return projection;
		}
		for (FieldMatchRule rule : rules) {
			// A field that may occur at any depth cannot be projected, so whole documents are
			// read.
			if (rule.matchType == PathMode.ANY_OCCURRENCE) {
				return null;
			}
			// Only the top-level segment is projected, e.g. "address.city" reads all of "address".
			String top = rule.fieldName.contains(".") ? rule.fieldName.substring(0, rule.fieldName.indexOf('.'))
					: rule.fieldName;
			projection.put(top, 1);
		}
		return projection;
	}

	/**
	 * The _id, or the values of the match fields in rule order; null when a match field is missing.
	 */
	private static Object matchKey(Document doc, ComparisonConfig config, List<FieldMatchRule> rules) {
		if (config.isMatchOnId()) {
			return idKey(doc.get("_id"));
		}
		List<Object> values = new ArrayList<>();
		for (FieldMatchRule rule : rules) {
			Object[] found = find(doc, rule);
			if (found == null) {
				// One missing match field leaves the document keyless; readKeys counts it in
				// counts[1].
				return null;
			}
			// A list key compares element by element, so equal values on both sides give equal
			// keys.
			values.add(idKey(found[0]));
		}
		return values;
	}

	/**
	 * The value of the field of the rule, wrapped so that a null value is told apart from a missing
	 * field (null).
	 */
	private static Object[] find(Document doc, FieldMatchRule rule) {
		if (rule.matchType == PathMode.ANY_OCCURRENCE) {
			return findAnywhere(doc, rule.fieldName);
		}
		Object current = doc;
		for (String segment : rule.fieldName.split("\\.")) {
			// A path through an array or a plain value counts as missing, e.g. "tags.0" when tags
			// is a list.
			if (!(current instanceof Document) || !((Document) current).containsKey(segment)) {
				return null;
			}
			current = ((Document) current).get(segment);
		}
		return new Object[] { current };
	}

	private static Object[] findAnywhere(Document doc, String name) {
		// Depth first, in field order, and the first hit wins. Arrays are not searched.
		if (doc.containsKey(name)) {
			return new Object[] { doc.get(name) };
		}
		for (Object value : doc.values()) {
			if (value instanceof Document) {
				Object[] found = findAnywhere((Document) value, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Byte arrays do not compare by content; they are keyed by a list of their bytes.
	 */
	private static Object idKey(Object value) {
		// byte[] compares by identity; a List<Byte> compares by content, so {1,2} read twice gives
		// equal keys.
		if (value instanceof byte[]) {
			List<Byte> bytes = new ArrayList<>();
			for (byte b : (byte[]) value) {
				bytes.add(b);
			}
			return bytes;
		}
		return value;
	}

	/**
	 * The match field names with the values of a key, as the n:m table shows them.
	 */
	private static Map<String, Object> keyValues(Object key, ComparisonConfig config, List<FieldMatchRule> rules) {
		Map<String, Object> values = new LinkedHashMap<>();
		if (config.isMatchOnId()) {
			values.put("_id", key);
			return values;
		}
		// When _id is not the match key, matchKey always returns a List.
		List<Object> list = (List<Object>) key;
		for (int i = 0; i < rules.size() && i < list.size(); i++) {
			values.put(rules.get(i).fieldName, list.get(i));
		}
		return values;
	}

	private static Map<Object, Document> readByIds(MongoCollection<Document> collection, List<Object> ids,
			Document projection) {
		Map<Object, Document> docs = new HashMap<>();
		FindIterable<Document> find = collection.find(new Document("_id", new Document("$in", ids)));
		// Without projection fields, whole documents are read.
		if (!projection.isEmpty()) {
			find = find.projection(projection);
		}
		for (Document doc : find) {
			// Keyed through idKey, so that binary _ids match the lookups in run.
			docs.put(idKey(doc.get("_id")), doc);
		}
		return docs;
	}

	/**
	 * The part of a document that is compared: the compared fields only, or all but the ignored
	 * fields; with "treat null as missing", null fields are left out.
	 */
	static Document prepare(Document doc, ComparisonConfig config) {
		if (doc == null) {
			return null;
		}
		FieldSelection mode = config.getCompareMode();
		if (mode == FieldSelection.SPECIFIC_FIELDS) {
			doc = keep(doc, "", config.getComparisonFields());
		} else if (mode == FieldSelection.IGNORE_FIELDS) {
			doc = drop(doc, "", config.getIgnoredFields());
		}
		if (config.isTreatNullAsMissing()) {
			doc = dropNulls(doc);
		}
		return doc;
	}

	private static Document keep(Document doc, String prefix, FieldMatcher fields) {
		Document result = new Document();
		for (Map.Entry<String, Object> entry : doc.entrySet()) {
			String path = prefix + entry.getKey();
			// A matching name keeps its whole value. Other subdocuments are searched deeper and
			// dropped if nothing in them matches. Arrays are not searched.
			if (fields.matchesName(path)) {
				result.put(entry.getKey(), entry.getValue());
			} else if (entry.getValue() instanceof Document) {
				Document inner = keep((Document) entry.getValue(), path + ".", fields);
				if (!inner.isEmpty()) {
					result.put(entry.getKey(), inner);
				}
			}
		}
		return result;
	}

	private static Document drop(Document doc, String prefix, FieldMatcher fields) {
		Document result = new Document();
		for (Map.Entry<String, Object> entry : doc.entrySet()) {
			String path = prefix + entry.getKey();
			// An ignored path goes with its whole subtree. Unlike keep, a subdocument emptied here
			// stays as {}.
			if (fields.matchesName(path)) {
				continue;
			}
			if (entry.getValue() instanceof Document) {
				result.put(entry.getKey(), drop((Document) entry.getValue(), path + ".", fields));
			} else {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	private static Document dropNulls(Document doc) {
		Document result = new Document();
		for (Map.Entry<String, Object> entry : doc.entrySet()) {
			// Nulls are dropped in subdocuments too, but not inside arrays.
			if (entry.getValue() == null) {
				continue;
			}
			result.put(entry.getKey(), entry.getValue() instanceof Document ? dropNulls((Document) entry.getValue())
					: entry.getValue());
		}
		return result;
	}

	private static Document parse(String json) {
		// Null or blank gives an empty document, which as a filter selects every document.
		if (json == null || json.trim().isEmpty()) {
			return new Document();
		}
		try {
			return DocumentConverter.toDocument(new ExtendedJsonParser().parseSimple(json, false));
		} catch (Exception e) {
			// compare catches this and reports it as a failed run.
			throw new IllegalArgumentException("Invalid query: " + json, e);
		}
	}
}
