package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import t3.utils.connman.version.ServerVersion;

/**
 * The pipeline stage operators the aggregation editor offers: name, description, the server
 * version that introduced the stage, where it may run, and the specification templates the stage
 * editor fills in when the operator is chosen (the first template is the default).
 */
public enum AggregationStage {
	/**
	 * Arguments: operator name, major and minor of the first server version with the stage (3, 4
	 * means 3.4), scope, description, then templates. Declaration order is the order
	 * getCompatibleOperators returns, and operator names must stay unique because lookup takes the
	 * first match.
	 */
	ADDFIELDS("$addFields", 3, 4, Scope.COLLECTION,
			"Adds new fields to documents. Outputs documents that contain all existing fields from the input documents and the newly added fields.",
			"{\n  newField: \"expression\"\n}"),
	BUCKET("$bucket", 3, 4, Scope.COLLECTION,
			"Categorizes incoming documents into groups, called buckets, based on a specified expression and bucket boundaries.",
			"{\n  groupBy: \"$field\",\n  boundaries: [ 0, 100 ],\n  default: \"other\",\n  output: {\n    count: { $sum: 1 }\n  }\n}"),
	BUCKETAUTO("$bucketAuto", 3, 4, Scope.COLLECTION,
			"Categorizes incoming documents into a specific number of groups, called buckets, based on a specified expression. Bucket boundaries are automatically determined in an attempt to evenly distribute the documents into the specified number of buckets.",
			"{\n  groupBy: \"$field\",\n  buckets: 5,\n  output: {\n    count: { $sum: 1 }\n  }\n}"),
	COLLSTATS("$collStats", 3, 4, Scope.COLLECTION,
			"Returns statistics regarding a collection or view.",
			"{\n  latencyStats: { histograms: false },\n  storageStats: {},\n  count: {}\n}"),
	COUNT("$count", 3, 4, Scope.COLLECTION,
			"Returns a count of the number of documents at this stage of the aggregation pipeline.",
			"\"count\""),
	CURRENTOP("$currentOp", 3, 6, Scope.ADMIN_DATABASE,
			"Returns information on active and/or dormant operations for the MongoDB deployment. Must be the first stage of an aggregation on the admin database.",
			"{\n  allUsers: false,\n  idleConnections: false\n}"),
	DENSIFY("$densify", 5, 1, Scope.COLLECTION,
			"Creates new documents in a sequence of documents where certain values in a field are missing.",
			"{\n  field: \"field\",\n  range: {\n    step: 1,\n    bounds: \"full\"\n  }\n}"),
	DOCUMENTS("$documents", 5, 1, Scope.DATABASE,
			"Returns literal documents from input expressions. Must be the first stage of an aggregation on a database.",
			"[\n  { field: \"value\" }\n]"),
	FACET("$facet", 3, 4, Scope.COLLECTION,
			"Processes multiple aggregation pipelines within a single stage on the same set of input documents.",
			"{\n  outputField: [\n    { $match: {} }\n  ]\n}"),
	FILL("$fill", 5, 3, Scope.COLLECTION,
			"Populates null and missing field values within documents.",
			"{\n  sortBy: { field: 1 },\n  output: {\n    field: { method: \"linear\" }\n  }\n}"),
	GEONEAR("$geoNear", 2, 4, Scope.COLLECTION,
			"Returns an ordered stream of documents based on the proximity to a geospatial point. Must be the first stage of the pipeline.",
			"{\n  near: { type: \"Point\", coordinates: [ 0, 0 ] },\n  distanceField: \"distance\",\n  maxDistance: 1000,\n  spherical: true\n}"),
	GRAPHLOOKUP("$graphLookup", 3, 4, Scope.COLLECTION,
			"Performs a recursive search on a collection. To each output document, adds a new array field that contains the traversal results of the recursive search for that document.",
			"{\n  from: \"collection\",\n  startWith: \"$field\",\n  connectFromField: \"field\",\n  connectToField: \"field\",\n  as: \"result\"\n}"),
	GROUP("$group", 2, 2, Scope.COLLECTION,
			"Groups input documents by a specified identifier expression and applies the accumulator expression(s), if specified, to each group.",
			"{\n  _id: \"$field\",\n  count: { $sum: 1 }\n}"),
	INDEXSTATS("$indexStats", 3, 2, Scope.COLLECTION,
			"Returns statistics regarding the use of each index for the collection.",
			"{}"),
	LIMIT("$limit", 2, 2, Scope.COLLECTION,
			"Passes the first n documents unmodified to the pipeline where n is the specified limit.",
			"10"),
	LISTLOCALSESSIONS("$listLocalSessions", 3, 6, Scope.ADMIN_DATABASE,
			"Lists the sessions cached in memory by the mongod or mongos instance. Must be the first stage of an aggregation on a database.",
			"{\n  allUsers: false\n}"),
	LISTSAMPLEDQUERIES("$listSampledQueries", 7, 0, Scope.ADMIN_DATABASE,
			"Lists sampled queries for all collections or a specific collection. Must be the first stage of an aggregation on the admin database.",
			"{\n  namespace: \"database.collection\"\n}"),
	LISTSEARCHINDEXES("$listSearchIndexes", 7, 0, Scope.COLLECTION,
			"Returns information about existing Atlas Search indexes on a specified collection.",
			"{\n  name: \"default\"\n}"),
	LISTSESSIONS("$listSessions", 3, 6, Scope.COLLECTION,
			"Lists all sessions that have been active long enough to propagate to the system.sessions collection.",
			"{\n  allUsers: false\n}"),
	/**
	 * Extra templates follow the default as name and template pairs, here one named Subquery.
	 */
	LOOKUP("$lookup", 3, 2, Scope.COLLECTION,
			"Performs a left outer join to another collection in the same database to filter in documents from the joined collection for processing.",
			"{\n  from: \"collection\",\n  localField: \"field\",\n  foreignField: \"field\",\n  as: \"result\"\n}",
			"Subquery", "{\n  from: \"collection\",\n  let: { value: \"$field\" },\n  pipeline: [\n    { $match: { $expr: { $eq: [ \"$field\", \"$$value\" ] } } }\n  ],\n  as: \"result\"\n}"),
	MATCH("$match", 2, 2, Scope.COLLECTION,
			"Filters the document stream to allow only matching documents to pass unmodified into the next pipeline stage.",
			"{\n  field: \"value\"\n}"),
	MERGE("$merge", 4, 2, Scope.COLLECTION,
			"Writes the resulting documents of the aggregation pipeline to a collection. Must be the last stage in the pipeline.",
			"{\n  into: \"collection\",\n  on: \"_id\",\n  whenMatched: \"merge\",\n  whenNotMatched: \"insert\"\n}"),
	/**
	 * Same pattern: the default names only a collection, and the pair named Other database adds
	 * the db field.
	 */
	OUT("$out", 2, 6, Scope.COLLECTION,
			"Writes the resulting documents of the aggregation pipeline to a collection. Must be the last stage in the pipeline.",
			"\"collection\"",
			"Other database", "{\n  db: \"database\",\n  coll: \"collection\"\n}"),
	PLANCACHESTATS("$planCacheStats", 4, 2, Scope.COLLECTION,
			"Returns plan cache information for a collection.",
			"{}"),
	PROJECT("$project", 2, 2, Scope.COLLECTION,
			"Reshapes each document in the stream, such as by adding new fields or removing existing fields.",
			"{\n  field: 1\n}"),
	REDACT("$redact", 2, 6, Scope.COLLECTION,
			"Reshapes each document in the stream by restricting the content for each document based on information stored in the documents themselves.",
			"{\n  $cond: {\n    if: { $eq: [ \"$level\", 1 ] },\n    then: \"$$DESCEND\",\n    else: \"$$PRUNE\"\n  }\n}"),
	REPLACEROOT("$replaceRoot", 3, 4, Scope.COLLECTION,
			"Replaces a document with the specified embedded document.",
			"{\n  newRoot: \"$field\"\n}"),
	REPLACEWITH("$replaceWith", 4, 2, Scope.COLLECTION,
			"Replaces a document with the specified embedded document. Alias for $replaceRoot.",
			"\"$field\""),
	SAMPLE("$sample", 3, 2, Scope.COLLECTION,
			"Randomly selects the specified number of documents from its input.",
			"{\n  size: 10\n}"),
	SEARCH("$search", 4, 2, Scope.COLLECTION,
			"Performs a full-text search of the field or fields in an Atlas collection.",
			"{\n  index: \"default\",\n  text: {\n    query: \"text\",\n    path: \"field\"\n  }\n}"),
	SET("$set", 4, 2, Scope.COLLECTION,
			"Adds new fields to documents. Alias for $addFields.",
			"{\n  field: \"expression\"\n}"),
	SETWINDOWFIELDS("$setWindowFields", 5, 0, Scope.COLLECTION,
			"Groups documents into windows and applies one or more operators to the documents in each window.",
			"{\n  partitionBy: \"$field\",\n  sortBy: { field: 1 },\n  output: {\n    total: {\n      $sum: \"$value\",\n      window: { documents: [ \"unbounded\", \"current\" ] }\n    }\n  }\n}"),
	SKIP("$skip", 2, 2, Scope.COLLECTION,
			"Skips the first n documents where n is the specified skip number and passes the remaining documents unmodified to the pipeline.",
			"10"),
	SORT("$sort", 2, 2, Scope.COLLECTION,
			"Reorders the document stream by a specified sort key.",
			"{\n  field: 1\n}"),
	SORTBYCOUNT("$sortByCount", 3, 4, Scope.COLLECTION,
			"Groups incoming documents based on the value of a specified expression, then computes the count of documents in each distinct group.",
			"\"$field\""),
	UNIONWITH("$unionWith", 4, 4, Scope.COLLECTION,
			"Performs a union of two collections; combines pipeline results from two collections into a single result set.",
			"{\n  coll: \"collection\",\n  pipeline: []\n}"),
	UNSET("$unset", 4, 2, Scope.COLLECTION,
			"Removes or excludes fields from documents. Alias for $project with field exclusion.",
			"[ \"field\" ]"),
	UNWIND("$unwind", 2, 2, Scope.COLLECTION,
			"Deconstructs an array field from the input documents to output a document for each element.",
			"{\n  path: \"$field\",\n  preserveNullAndEmptyArrays: false\n}");

	/**
	 * Where a stage may run: on a collection, first in a database-level aggregation, or first in
	 * an aggregation on the admin database.
	 */
	private enum Scope {
		COLLECTION, DATABASE, ADMIN_DATABASE
	}

	private final String operatorName;
	/**
	 * Built once from the constant's major and minor numbers; compared against the connected
	 * server's version.
	 */
	private final ServerVersion minVersion;
	private final Scope scope;
	private final String definition;
	/**
	 * Index 0 is the default template with no name; the list is unmodifiable and handed out as is.
	 */
	private final List<NamedDescription> templates;

	/**
	 * @param templates the default template, then pairs of name and template for the others
	 */
	AggregationStage(String operatorName, int major, int minor, Scope scope, String definition, String... templates) {
		this.operatorName = operatorName;
		this.minVersion = ServerVersion.ofMajorMinor(major, minor);
		this.scope = scope;
		this.definition = definition;
		List<NamedDescription> list = new ArrayList<>();
		// Every constant must pass at least one template; with none, templates[0] throws while the
		// enum initializes.
		list.add(new NamedDescription(templates[0]));
		// Reads name and template pairs after the default. A trailing name with no template is
		// dropped: with four strings, one pair is kept.
		for (int i = 1; i + 1 < templates.length; i += 2) {
			list.add(new NamedDescription(templates[i], templates[i + 1]));
		}
		// Callers share this one list, so it must not be changed through them.
		this.templates = Collections.unmodifiableList(list);
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getDefinition() {
		return definition;
	}

	public ServerVersion getMinMongoServerVersion() {
		return minVersion;
	}

	/**
	 * True when the given server is older than the version that introduced this stage.
	 */
	public boolean isInCompatibleVersion(ServerVersion serverVersion) {
		// A null version counts as compatible, so every stage is offered when the server version
		// is unknown. Example: $merge needs 4.2, so a 4.0 server makes this true.
		return serverVersion != null && serverVersion.isBefore(minVersion);
	}

	/**
	 * Whether the stage may run in an aggregation on the given database and collection.
	 */
	private boolean fitsSource(String databaseName, String collectionName) {
		// COLLECTION stages fit any source through the default branch, including a database-level
		// aggregation.
		switch (scope) {
		case DATABASE:
			// A null or empty collection name means a database-level aggregation; any database
			// fits.
			return StringUtils.isEmpty(collectionName);
		case ADMIN_DATABASE:
			// The database name must be exactly "admin", case-sensitive.
			return StringUtils.isEmpty(collectionName) && "admin".equals(databaseName);
		default:
			return true;
		}
	}

	/**
	 * The templates of this stage, the default first; none when the stage cannot run on the given
	 * server, database and collection.
	 */
	public List<NamedDescription> getOperatorSpecificationTemplates(ServerVersion serverVersion, String databaseName, String collectionName) {
		if (isInCompatibleVersion(serverVersion) || !fitsSource(databaseName, collectionName)) {
			// Empty list, not null, so callers can iterate without a check.
			return Collections.emptyList();
		}
		return templates;
	}

	/**
	 * True when the specification is, apart from surrounding white space, one of this stage's
	 * templates, so it may be replaced without asking.
	 */
	public boolean isTemplateDescription(String specification) {
		if (specification == null) {
			return false;
		}
		String spec = specification.trim();
		// Only the outer white space is trimmed on both sides; changes inside, such as re-indented
		// lines, make the text count as edited.
		return templates.stream().anyMatch(t -> t.getDescription().trim().equals(spec));
	}

	/**
	 * The caret offset in the default template where the user starts typing: the first
	 * non-blank character of its second line, or the start of a one-line template.
	 */
	public int getCursorPosition() {
		// Example: in the $addFields template the newline is at index 1 and two spaces follow, so
		// the caret goes to 4; the $limit template "10" has no newline and gives 0.
		String template = templates.get(0).getDescription();
		int lineEnd = template.indexOf('\n');
		if (lineEnd < 0) {
			return 0;
		}
		int pos = lineEnd + 1;
		// Only spaces and tabs are skipped, so a blank second line stops at its line break.
		while (pos < template.length() && (template.charAt(pos) == ' ' || template.charAt(pos) == '\t')) {
			pos++;
		}
		return pos;
	}

	/**
	 * The stage with the given operator name, such as "$match", or null when there is none.
	 */
	public static AggregationStage fromOperatorName(String operatorName) {
		if (operatorName == null) {
			return null;
		}
		// Exact, case-sensitive match on the name including the leading $; the first match in
		// declaration order wins.
		return Arrays.stream(values()).filter(s -> s.operatorName.equals(operatorName)).findFirst().orElse(null);
	}

	/**
	 * The stages that can run on a server of the given version, on the given database and
	 * collection, in declaration order.
	 */
	public static List<AggregationStage> getCompatibleOperators(ServerVersion serverVersion, String databaseName, String collectionName) {
		// A new mutable list on each call; a null server version keeps every stage that fits the
		// source.
		List<AggregationStage> compatible = new ArrayList<>();
		for (AggregationStage stage : values()) {
			if (!stage.isInCompatibleVersion(serverVersion) && stage.fitsSource(databaseName, collectionName)) {
				compatible.add(stage);
			}
		}
		return compatible;
	}

	/**
	 * True when the last stage writes its output to a collection ($out or $merge), so the
	 * aggregation hands back no documents.
	 */
	public static boolean isLastStageMergeOrOutAndAtlasSpecific(List<Document> stages) {
		// A null or empty pipeline has no last stage, so it counts as returning documents.
		if (stages == null || stages.isEmpty()) {
			return false;
		}
		Document last = stages.get(stages.size() - 1);
		// Only the top-level keys of the last stage are checked.
		return last.containsKey(OUT.operatorName) || last.containsKey(MERGE.operatorName);
	}
}
