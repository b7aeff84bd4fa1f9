// Stand-in's explain (part of StandInBackend): the plan the stand-in uses for a find or an aggregate (an index scan
// where an index on a filtered field exists, else a collection scan) and, past queryPlanner verbosity, the counts
// and time of running it on the stand-in's data.
package mongostandin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.Index;
import de.bwaldvogel.mongo.bson.Document;

class Explain {

	/** The first index whose leading key the filter names, or null (a collection scan). */
	static Index<?> chosenIndex(MongoCollection<?> collection, Document filter) {
		if (collection == null || filter == null) {
			return null;
		}
		for (Index<?> index : collection.getIndexes()) {
			Document key = (Document) index.toIndexDescription().get("key");
			if (filter.containsKey(key.keySet().iterator().next())) {
				return index;
			}
		}
		return null;
	}

	/** "COLLSCAN" or "IXSCAN { field: 1 }", as a profiled operation's planSummary. */
	static String planSummary(MongoCollection<?> collection, Document filter) {
		Index<?> index = chosenIndex(collection, filter);
		return index == null ? "COLLSCAN" : "IXSCAN " + index.toIndexDescription().get("key").toString().replace("\"", "");
	}

	/** Documents the plan examines: the whole collection for a scan, the documents the index keys select otherwise. */
	static long docsExamined(MongoCollection<?> collection, Document filter) {
		if (collection == null) {
			return 0;
		}
		Index<?> index = chosenIndex(collection, filter);
		if (index == null) {
			return collection.count();
		}
		Document keyFilter = new Document();
		((Document) index.toIndexDescription().get("key")).keySet().stream().filter(filter::containsKey)
				.forEach(field -> keyFilter.put(field, filter.get(field)));
		return collection.handleQueryAsStream(keyFilter).count();
	}

	/** explain of {find, filter, sort, skip, limit, projection} on the collection. */
	static Document find(String db, MongoCollection<?> collection, Document find, String verbosity, Document serverInfo) {
		Document filter = find.get("filter") instanceof Document f ? f : new Document();
		long start = System.nanoTime();
		// The query runs even at queryPlanner verbosity, which MongoDB answers without executing
		// it.
		int matched = collection == null ? 0 : (int) collection.handleQueryAsStream(filter).count();
		long skip = find.get("skip") instanceof Number n ? n.longValue() : 0;
		long limit = find.get("limit") instanceof Number n && n.longValue() != 0 ? Math.abs(n.longValue()) : Long.MAX_VALUE;
		int returned = (int) Math.max(0, Math.min(limit, matched - skip));
		int millis = (int) ((System.nanoTime() - start) / 1_000_000);

		Index<?> index = chosenIndex(collection, filter);
		int examined = (int) docsExamined(collection, filter);
		Document scan;
		if (index == null) {
			scan = new Document("stage", "COLLSCAN").append("filter", filter).append("direction", "forward");
		} else {
			Document key = (Document) index.toIndexDescription().get("key");
			// isMultiKey is always false here; MongoDB reports true for an index built over an
			// array field.
			Document ixscan = new Document("stage", "IXSCAN").append("keyPattern", key).append("indexName", index.getName())
					.append("isMultiKey", false).append("isUnique", index.isUnique()).append("direction", "forward");
			scan = new Document("stage", "FETCH").append("filter", filter).append("inputStage", ixscan);
		}
		Document plan = scan;
		if (find.get("sort") instanceof Document sort && !sort.isEmpty()) {
			plan = new Document("stage", "SORT").append("sortPattern", sort).append("inputStage", plan);
		}
		if (skip > 0) {
			plan = new Document("stage", "SKIP").append("skipAmount", (int) skip).append("inputStage", plan);
		}
		if (limit != Long.MAX_VALUE) {
			plan = new Document("stage", "LIMIT").append("limitAmount", (int) limit).append("inputStage", plan);
		}
		if (find.get("projection") instanceof Document projection && !projection.isEmpty()) {
			plan = new Document("stage", "PROJECTION_SIMPLE").append("transformBy", projection).append("inputStage", plan);
		}
		String ns = db + "." + find.get("find");
		// rejectedPlans is always empty, whereas MongoDB lists the candidate plans its planner
		// tried and did not pick.
		Document queryPlanner = new Document("namespace", ns).append("indexFilterSet", false).append("parsedQuery", filter)
				.append("winningPlan", plan).append("rejectedPlans", List.of());
		Document reply = new Document("explainVersion", "1").append("queryPlanner", queryPlanner);
		if (!"queryPlanner".equals(verbosity)) {
			Document stages = withStats(plan, stage -> switch ((String) stage.get("stage")) {
				case "COLLSCAN" -> new Document("nReturned", matched).append("docsExamined", examined);
				case "IXSCAN" -> new Document("nReturned", examined).append("keysExamined", examined);
				case "FETCH" -> new Document("nReturned", matched).append("docsExamined", examined);
				case "SORT" -> new Document("nReturned", matched);
				case "SKIP" -> new Document("nReturned", (int) Math.max(0, matched - skip));
				default -> new Document("nReturned", returned);
			});
			reply.append("executionStats", new Document("executionSuccess", true).append("nReturned", returned)
					.append("executionTimeMillis", millis).append("totalKeysExamined", index == null ? 0 : examined)
					.append("totalDocsExamined", examined).append("executionStages", stages));
		}
		return reply.append("command", find).append("serverInfo", serverInfo).append("ok", 1.0);
	}

	/**
	 * explain of {aggregate, pipeline}: the leading $match's plan under a $cursor stage, then each later stage; past
	 * queryPlanner verbosity each stage gives the documents it returns (counted by running the pipeline up to it).
	 */
	@SuppressWarnings("unchecked")
	static Document aggregate(String db, MongoCollection<?> collection, Document aggregate, String verbosity, Document serverInfo,
			Function<List<Document>, List<Document>> run) {
		List<Document> pipeline = (List<Document>) aggregate.get("pipeline");
		Document match = !pipeline.isEmpty() && pipeline.getFirst().get("$match") instanceof Document m ? m : new Document();
		int first = match.isEmpty() ? 0 : 1;
		Document find = new Document("find", aggregate.get("aggregate")).append("filter", match);
		Document cursorExplain = find(db, collection, find, verbosity, serverInfo);
		cursorExplain.remove("command");
		cursorExplain.remove("serverInfo");
		cursorExplain.remove("ok");
		cursorExplain.remove("explainVersion");
		List<Document> stages = new ArrayList<>();
		stages.add(new Document("$cursor", cursorExplain));
		boolean stats = !"queryPlanner".equals(verbosity);
		long start = System.nanoTime();
		for (int i = first; i < pipeline.size(); i++) {
			Document stage = pipeline.get(i).clone();
			String name = stage.keySet().iterator().next();
			if (stats && !name.equals("$out") && !name.equals("$merge")) {
				long stageStart = System.nanoTime();
				// Each stage's time comes from rerunning the pipeline up to that stage, unlike
				// MongoDB, which times the stages of a single run.
				stage.append("nReturned", run.apply(pipeline.subList(0, i + 1)).size())
						.append("executionTimeMillisEstimate", (int) ((System.nanoTime() - stageStart) / 1_000_000));
			}
			stages.add(stage);
		}
		if (stats) {
			((Document) cursorExplain.get("executionStats")).put("executionTimeMillis", (int) ((System.nanoTime() - start) / 1_000_000));
		}
		return new Document("explainVersion", "1").append("stages", stages).append("command", aggregate)
				.append("serverInfo", serverInfo).append("ok", 1.0);
	}

	/** The plan with each stage's counts merged in, as executionStats.executionStages. */
	private static Document withStats(Document plan, Function<Document, Document> counts) {
		Document stage = plan.clone();
		stage.putAll(counts.apply(plan));
		if (plan.get("inputStage") instanceof Document input) {
			stage.put("inputStage", withStats(input, counts));
		}
		return stage;
	}
}
