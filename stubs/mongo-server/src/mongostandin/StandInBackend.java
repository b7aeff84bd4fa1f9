// Stand-in for a MongoDB server's storage and commands: mongo-java-server's in-memory backend, the one that
// LocalMongoServer serves and the tests of the jobs start; the commands the jobs send that it lacks are taught here
// (users and roles, currentOp/killOp, explain, profile, views, mapReduce, admin.system.version, collMod).
package mongostandin;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.NoopOplog;
import io.netty.channel.Channel;

public class StandInBackend extends MemoryBackend {

	private final UserAdmin userAdmin = new UserAdmin();
	private final CurrentOps currentOps = new CurrentOps();
	private final Profiler profiler = new Profiler();
	/** "db.view" → {viewOn, pipeline}, as MongoDB keeps them in system.views. */
	private final Map<String, Document> views = new ConcurrentHashMap<>();

	@Override
	public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
		CurrentOps.Op op = currentOps.begin(channel, databaseName, command, query);
		try {
			Document reply = dispatch(channel, databaseName, command, query, op);
			CurrentOps.checkKilled(op);
			long millis = (System.nanoTime() - op.startNanos) / 1_000_000;
			if (profiler.isOn(databaseName)) {
				profiler.record(resolveDatabase(databaseName), command, query, reply, millis, op.doc, collection(databaseName, query.get(command)));
			}
			return reply;
		} finally {
			currentOps.end(op);
		}
	}

	private Document dispatch(Channel channel, String db, String command, Document query, CurrentOps.Op op) {
		Object target = query.get(command);
		Document view = target instanceof String name ? views.get(db + "." + name) : null;
		switch (command) {
			case "usersInfo", "createUser", "updateUser", "dropUser", "grantRolesToUser", "rolesInfo", "createRole", "updateRole", "dropRole":
				return userAdmin.handle(db, command, query);
			case "currentOp":
				return currentOps.currentOp(query);
			case "killOp":
				return currentOps.killOp(query);
			case "profile":
				return profiler.profile(db, query);
			case "explain":
				return explain(channel, db, query);
			case "mapReduce":
				return mapReduce(channel, db, query, op);
			case "listCollections":
				return listCollections(channel, db, query);
			case "collMod":
				return collMod(db, query);
			case "create":
				if (query.containsKey("viewOn")) {
					return createView(channel, db, query);
				}
				break;
			case "drop":
				if (view != null) {
					views.remove(db + "." + target);
					return new Document("ns", db + "." + target).append("ok", 1.0);
				}
				break;
			case "collStats":
				if (view == null) {
					return collStats(channel, db, query);
				}
				break;
			case "dropDatabase":
				views.keySet().removeIf(name -> name.startsWith(db + "."));
				break;
			case "find":
				if (db.equals("admin") && "system.version".equals(target)) {
					return findSystemVersion(channel, query);
				}
				if (view != null) {
					return viewReply(db, (String) target, super.handleCommand(channel, db, "aggregate", viewFind(db, query)));
				}
				break;
			case "aggregate":
				if (view != null) {
					Document aggregate = query.clone();
					aggregate.put("aggregate", view.get("viewOn"));
					aggregate.put("pipeline", concat(viewPipeline(db, (String) target), (List<?>) query.get("pipeline")));
					return viewReply(db, (String) target, super.handleCommand(channel, db, "aggregate", aggregate));
				}
				break;
			case "count":
				if (view != null) {
					List<Object> pipeline = new ArrayList<>(viewPipeline(db, (String) target));
					if (query.get("query") instanceof Document filter) {
						pipeline.add(new Document("$match", filter));
					}
					pipeline.add(new Document("$count", "n"));
					List<Document> counted = aggregate(channel, db, sourceOf(db, (String) target), pipeline);
					return new Document("n", counted.isEmpty() ? 0 : counted.getFirst().get("n")).append("ok", 1.0);
				}
				break;
			default:
				break;
		}
		return super.handleCommand(channel, db, command, query);
	}

	/** admin.system.version: the feature compatibility version, the major.minor of the version this server reports. */
	private Document findSystemVersion(Channel channel, Document query) {
		String version = (String) super.handleCommand(channel, "admin", "buildinfo", new Document("buildinfo", 1)).get("version");
		// Only the featureCompatibilityVersion document exists, always at the reported version's
		// major.minor, and filter fields other than _id are ignored; MongoDB's collection can hold
		// other documents and applies the whole filter.
		Document fcv = new Document("_id", "featureCompatibilityVersion")
				.append("version", version.substring(0, version.lastIndexOf('.')));
		Document filter = (Document) query.get("filter");
		Object id = filter == null ? null : filter.get("_id");
		List<Document> batch = id == null || id.equals(fcv.get("_id")) ? List.of(fcv) : List.of();
		Document cursor = new Document("id", 0L).append("ns", "admin.system.version").append("firstBatch", batch);
		return new Document("cursor", cursor).append("ok", 1.0);
	}

	/** collStats with each index's size under "indexSizes" and their sum as "totalIndexSize", as MongoDB names them. */
	private Document collStats(Channel channel, String db, Document query) {
		Document reply = super.handleCommand(channel, db, "collStats", query);
		if (reply.remove("indexSize") instanceof Document sizes) {
			reply.put("indexSizes", sizes);
			reply.put("totalIndexSize", sizes.values().stream().mapToLong(size -> ((Number) size).longValue()).sum());
		}
		return reply;
	}

	private MongoCollection<?> collection(String db, Object name) {
		return name instanceof String collection && !collection.isEmpty() && listDatabaseNames().contains(db)
				? resolveDatabase(db).resolveCollection(collection, false) : null;
	}

	/** The documents a pipeline gives on a collection, run by the library's own aggregate command. */
	@SuppressWarnings("unchecked")
	private List<Document> aggregate(Channel channel, String db, String collection, List<?> pipeline) {
		Document command = new Document("aggregate", collection).append("pipeline", pipeline)
				.append("cursor", new Document("batchSize", Integer.MAX_VALUE));
		return (List<Document>) ((Document) super.handleCommand(channel, db, "aggregate", command).get("cursor")).get("firstBatch");
	}

	// ---- views ----

	private Document createView(Channel channel, String db, Document query) {
		String name = (String) query.get("create");
		if (views.containsKey(db + "." + name) || collection(db, name) != null) {
			throw new MongoServerError(48, "NamespaceExists", "Collection " + db + "." + name + " already exists.");
		}
		Object pipeline = query.get("pipeline");
		// Views live only in this map, not in a system.views collection as in MongoDB, so a query
		// on system.views does not list them.
		views.put(db + "." + name, new Document("viewOn", query.get("viewOn")).append("pipeline", pipeline == null ? List.of() : pipeline));
		resolveDatabase(db);
		return new Document("ok", 1.0);
	}

	/** The collection a view finally reads (through views on views). */
	private String sourceOf(String db, String name) {
		Document view = views.get(db + "." + name);
		return view == null ? name : sourceOf(db, (String) view.get("viewOn"));
	}

	/** A view's pipeline behind the pipelines of the views it is on. */
	private List<Object> viewPipeline(String db, String name) {
		Document view = views.get(db + "." + name);
		return view == null ? new ArrayList<>() : concat(viewPipeline(db, (String) view.get("viewOn")), (List<?>) view.get("pipeline"));
	}

	private static List<Object> concat(List<?> first, List<?> second) {
		List<Object> all = new ArrayList<>(first);
		if (second != null) {
			all.addAll(second);
		}
		return all;
	}

	/** A find on a view as the aggregate MongoDB runs for it: the view's pipeline, then the find's own parts. */
	private Document viewFind(String db, Document find) {
		String name = (String) find.get("find");
		List<Object> pipeline = viewPipeline(db, name);
		for (String[] part : new String[][] {{"filter", "$match"}, {"sort", "$sort"}, {"skip", "$skip"}, {"limit", "$limit"}, {"projection", "$project"}}) {
			Object value = find.get(part[0]);
			if (value != null && !(value instanceof Document d && d.isEmpty()) && !(value instanceof Number n && n.intValue() == 0)) {
				pipeline.add(new Document(part[1], value instanceof Number n ? Math.abs(n.intValue()) : value));
			}
		}
		Document cursor = find.get("batchSize") instanceof Number batchSize ? new Document("batchSize", batchSize) : new Document();
		return new Document("aggregate", sourceOf(db, name)).append("pipeline", pipeline).append("cursor", cursor);
	}

	/** The cursor of an aggregate run for a view, named as the view (its getMore goes on by cursor id). */
	private static Document viewReply(String db, String view, Document reply) {
		if (reply.get("cursor") instanceof Document cursor) {
			cursor.put("ns", db + "." + view);
		}
		return reply;
	}

	// ---- collMod ----

	/**
	 * collMod: a collection's validator, validationLevel and validationAction, kept in its system.namespaces entry's
	 * options (which listCollections reports), and an index's hidden flag {index: {name | keyPattern, hidden}}, kept in
	 * its system.indexes entry (which listIndexes reports; MongoDB leaves "hidden" out of an index that is not hidden).
	 */
	private Document collMod(String db, Document query) {
		String name = (String) query.get("collMod");
		// A view has no collection here, so collMod on a view fails with NamespaceNotFound, while
		// MongoDB accepts viewOn and pipeline changes for it.
		if (collection(db, name) == null) {
			throw new MongoServerError(26, "NamespaceNotFound", "ns does not exist: " + db + "." + name);
		}
		Document reply = new Document();
		if (query.get("index") instanceof Document index) {
			Document selector = new Document("ns", db + "." + name).append(index.containsKey("name") ? "name" : "key",
					index.containsKey("name") ? index.get("name") : index.get("keyPattern"));
			MongoCollection<?> indexes = resolveDatabase(db).resolveCollection("system.indexes", false);
			Document found = indexes.handleQueryAsStream(selector).findFirst()
					.orElseThrow(() -> new MongoServerError(27, "IndexNotFound", "cannot find index " + index + " for ns " + db + "." + name));
			boolean hidden = Boolean.TRUE.equals(index.get("hidden"));
			reply.append("hidden_old", Boolean.TRUE.equals(found.get("hidden"))).append("hidden_new", hidden);
			Document update = hidden ? new Document("$set", new Document("hidden", true)) : new Document("$unset", new Document("hidden", ""));
			indexes.updateDocuments(selector, update, ArrayFilters.empty(), false, false, NoopOplog.get());
		}
		Document options = new Document();
		for (String option : List.of("validator", "validationLevel", "validationAction")) {
			if (query.containsKey(option)) {
				options.append("options." + option, query.get(option));
			}
		}
		// These settings are stored as given; MongoDB rejects an unknown validationLevel or
		// validationAction.
		if (!options.isEmpty()) {
			resolveDatabase(db).resolveCollection("system.namespaces", false).updateDocuments(new Document("name", db + "." + name),
					new Document("$set", options), ArrayFilters.empty(), false, false, NoopOplog.get());
		}
		return reply.append("ok", 1.0);
	}

	/** listCollections with each collection's options set by collMod, filtered by its filter, and the database's views, type "view" with their viewOn and pipeline. */
	@SuppressWarnings("unchecked")
	private Document listCollections(Channel channel, String db, Document query) {
		Document reply = super.handleCommand(channel, db, "listCollections", query);
		Document cursor = (Document) reply.get("cursor");
		List<Document> batch = new ArrayList<>((List<Document>) cursor.get("firstBatch"));
		MongoCollection<?> namespaces = listDatabaseNames().contains(db) ? resolveDatabase(db).resolveCollection("system.namespaces", false) : null;
		for (Document entry : batch) {
			Document stored = namespaces == null ? null : namespaces.handleQueryAsStream(new Document("name", db + "." + entry.get("name"))).findFirst().orElse(null);
			if (stored != null && stored.get("options") instanceof Document options && entry.get("options") instanceof Document reported) {
				reported.putAll(options);
			}
		}
		Document filter = query.get("filter") instanceof Document f ? f : new Document();
		batch.removeIf(entry -> !new DefaultQueryMatcher().matches(entry, filter));
		views.forEach((fullName, view) -> {
			if (fullName.startsWith(db + ".")) {
				Document entry = new Document("name", fullName.substring(db.length() + 1)).append("type", "view");
				if (!Boolean.TRUE.equals(query.get("nameOnly"))) {
					entry.append("options", view.clone()).append("info", new Document("readOnly", true));
				}
				if (new DefaultQueryMatcher().matches(entry, filter)) {
					batch.add(entry);
				}
			}
		});
		cursor.put("firstBatch", batch);
		return reply;
	}

	// ---- explain, mapReduce ----

	@SuppressWarnings("unchecked")
	private Document explain(Channel channel, String db, Document query) {
		Document explained = (Document) query.get("explain");
		String verbosity = query.get("verbosity") instanceof String v ? v : "allPlansExecution";
		Document serverInfo = new Document("host", "127.0.0.1").append("port", ((InetSocketAddress) channel.localAddress()).getPort())
				.append("version", super.handleCommand(channel, "admin", "buildinfo", new Document("buildinfo", 1)).get("version"));
		String command = explained.keySet().iterator().next();
		String name = (String) explained.get(command);
		if (views.containsKey(db + "." + name) && command.equals("find")) {
			explained = viewFind(db, explained);
			command = "aggregate";
		} else if (views.containsKey(db + "." + name) && command.equals("aggregate")) {
			explained = explained.clone().append("aggregate", sourceOf(db, name))
					.append("pipeline", concat(viewPipeline(db, name), (List<?>) explained.get("pipeline")));
		}
		String source = (String) explained.get(command);
		MongoCollection<?> collection = collection(db, source);
		return switch (command) {
			case "find" -> Explain.find(db, collection, explained, verbosity, serverInfo);
			case "aggregate" -> Explain.aggregate(db, collection, explained, verbosity, serverInfo,
					pipeline -> aggregate(channel, db, source, pipeline));
			// Only find and aggregate are explained; MongoDB also explains count, distinct,
			// update, delete and findAndModify.
			default -> throw new MongoServerError(2, "BadValue", "Explain is not supported for " + command + " here");
		};
	}

	/** {mapReduce, map, reduce, finalize, query, limit, scope, out: {inline: 1} | name | {replace|merge|reduce: name, db}}. */
	private Document mapReduce(Channel channel, String db, Document query, CurrentOps.Op op) {
		Object out = query.get("out");
		Document outSpec = out instanceof Document d ? d : new Document("replace", out);
		boolean inline = outSpec.containsKey("inline");
		String action = outSpec.keySet().iterator().next();
		String outDb = outSpec.get("db") instanceof String d ? d : db;
		String outName = inline ? null : (String) outSpec.get(action);
		Map<Object, Object> existing = new HashMap<>();
		MongoCollection<?> target = inline ? null : collection(outDb, outName);
		if (action.equals("reduce") && target != null) {
			target.queryAll().forEach(document -> existing.put(document.get("_id"), document.get("value")));
		}
		List<Document> input = new ArrayList<>();
		for (String[] part : new String[][] {{"query", "$match"}, {"sort", "$sort"}, {"limit", "$limit"}}) {
			if (query.get(part[0]) != null && !(query.get(part[0]) instanceof Document d && d.isEmpty())) {
				input.add(new Document(part[1], query.get(part[0])));
			}
		}
		String source = (String) query.get("mapReduce");
		List<Document> results = MapReduce.run(collection(db, source) == null ? List.of() : aggregate(channel, db, source, input), query, existing,
				() -> CurrentOps.checkKilled(op));
		if (inline) {
			return new Document("results", results).append("ok", 1.0);
		}
		if (action.equals("replace") && target != null) {
			super.handleCommand(channel, outDb, "drop", new Document("drop", outName));
		}
		if (!results.isEmpty()) {
			List<Document> updates = new ArrayList<>();
			results.forEach(result -> updates.add(new Document("q", new Document("_id", result.get("_id"))).append("u", result).append("upsert", true)));
			super.handleCommand(channel, outDb, "update", new Document("update", outName).append("updates", updates));
		}
		Object result = outSpec.containsKey("db") ? new Document("db", outDb).append("collection", outName) : outName;
		return new Document("result", result).append("ok", 1.0);
	}
}
