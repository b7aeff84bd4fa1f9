// Stand-in's database profiler (part of StandInBackend): the profile command's level, slowms and filter per
// database, and each profiled operation written into <db>.system.profile as MongoDB writes it.
package mongostandin;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;
import de.bwaldvogel.mongo.exception.MongoServerError;

class Profiler {

	private static final Set<String> PROFILED = Set.of("find", "aggregate", "count", "distinct", "insert", "update", "delete",
			"findAndModify", "getMore", "mapReduce");
	private static final Set<String> SESSION_FIELDS = Set.of("$db", "lsid", "$clusterTime", "$readPreference", "txnNumber");

	private record Settings(int level, int slowms, Document filter) {
	}

	private final Map<String, Settings> settings = new ConcurrentHashMap<>();

	/** {profile: -1|0|1|2, slowms, filter}: answers the level it was, and sets the new one unless -1. */
	Document profile(String db, Document query) {
		Settings was = settings.getOrDefault(db, new Settings(0, 100, null));
		int level = ((Number) query.get("profile")).intValue();
		if (level < -1 || level > 2) {
			throw new MongoServerError(2, "BadValue", "Invalid profiling level: " + level);
		}
		Document reply = new Document("was", was.level()).append("slowms", was.slowms()).append("sampleRate", 1.0);
		if (was.filter() != null) {
			reply.append("filter", was.filter());
		}
		if (level != -1) {
			int slowms = query.get("slowms") instanceof Number n ? n.intValue() : was.slowms();
			Document filter = query.containsKey("filter")
					? (query.get("filter") instanceof Document f ? f : null) // "unset" clears it
					: was.filter();
			// slowms is kept per database here; in MongoDB it is one server-wide setting shared by
			// all databases.
			settings.put(db, new Settings(level, slowms, filter));
		}
		return reply.append("ok", 1.0);
	}

	boolean isOn(String db) {
		Settings s = settings.get(db);
		return s != null && s.level() > 0;
	}

	/** Writes the operation into <db>.system.profile when the database's level and filter (or slowms) take it. */
	void record(MongoDatabase database, String command, Document query, Document reply, long millis, Document op, MongoCollection<?> target) {
		Settings s = settings.get(database.getDatabaseName());
		Object coll = query.get(command);
		if (s == null || s.level() == 0 || !PROFILED.contains(command) || "system.profile".equals(coll)) {
			return;
		}
		Document commandDoc = new Document();
		query.forEach((key, value) -> {
			if (!SESSION_FIELDS.contains(key)) {
				commandDoc.put(key, value);
			}
		});
		Document entry = new Document("op", CurrentOps.opType(command)).append("ns", op.get("ns")).append("command", commandDoc);
		Document filter = query.get("filter") instanceof Document f ? f : query.get("query") instanceof Document q ? q : null;
		if (command.equals("find") || command.equals("count") || command.equals("distinct")) {
			entry.append("keysExamined", Explain.chosenIndex(target, filter) == null ? 0 : (int) Explain.docsExamined(target, filter))
					.append("docsExamined", (int) Explain.docsExamined(target, filter));
		}
		if (reply.get("cursor") instanceof Document cursor) {
			Object batch = cursor.containsKey("firstBatch") ? cursor.get("firstBatch") : cursor.get("nextBatch");
			entry.append("cursorExhausted", Long.valueOf(0).equals(cursor.get("id"))).append("nreturned", ((List<?>) batch).size());
		}
		switch (command) {
			case "insert" -> entry.append("ninserted", reply.get("n"));
			case "update" -> entry.append("nMatched", reply.get("n")).append("nModified", reply.get("nModified"));
			case "delete" -> entry.append("ndeleted", reply.get("n"));
			default -> { }
		}
		if (target != null && (command.equals("find") || command.equals("count") || command.equals("aggregate"))) {
			entry.append("planSummary", Explain.planSummary(target, filter != null ? filter : firstMatch(query)));
		}
		// responseLength is the length of the reply's text, not its BSON byte size as in MongoDB,
		// and appName and user are always empty.
		entry.append("responseLength", reply.toString().length()).append("protocol", "op_msg").append("millis", (int) millis)
				.append("ts", Instant.now()).append("client", op.get("client")).append("appName", "")
				.append("allUsers", List.of()).append("user", "");
		boolean taken = s.level() == 2 || (s.filter() != null ? new DefaultQueryMatcher().matches(entry, s.filter()) : millis > s.slowms());
		if (taken) {
			MongoCollection<?> profile = database.resolveCollection("system.profile", false);
			// the library keeps an _id index on every collection, so each profiled operation gets an _id
			entry.put("_id", new ObjectId());
			(profile != null ? profile : database.createCollectionOrThrowIfExists("system.profile")).addDocument(entry);
		}
	}

	@SuppressWarnings("unchecked")
	private static Document firstMatch(Document query) {
		List<Document> pipeline = (List<Document>) query.get("pipeline");
		return pipeline != null && !pipeline.isEmpty() && pipeline.getFirst().get("$match") instanceof Document m ? m : null;
	}
}
