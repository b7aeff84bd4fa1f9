/*
 * Wraps a MongoDB aggregation pipeline on one collection as an export source. It keeps the
 * pipeline, the options and a BsonValue named variables, and turns them into script text through
 * IndexSpecType.buildQueryString for display and storage. It also turns them into an
 * AggregateQuery for running. toMap stores only that script text, and fromMap rebuilds the source
 * by parsing it with AggregationQueryContext. Both create (scans) and enumerateSources (exports)
 * start from buildQuery, append stages such as $limit, $sort or $match, and hand the query to an
 * ExportJob.
 */
package t3.utils.export.source2;

import com.google.common.base.Strings;
import com.mongodb.AggregationOptions;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.AggregationQueryContext;
import t3.eldanex.gui.reschema.ScanMode;
import t3.eldanex.gui.reschema.ScanSettings;
import app.task2.DataMaskingUtils;
import app.utils.AppFeature;
import app.utils.IndexSpecType;
import app.utils.NameValidator;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.cursor.ExportJob;
import t3.utils.cursor.ScanResult;
import t3.utils.pylo.ResumePoint;
import app.utils.connman.Connection3;
import t3.utils.datefilter.ParseException2;
import app.utils.document.DocumentField2;
import t3.utils.mapping.aggregate.AggregateQuery;

public class AggregationQuerySource extends CollectionSource implements QueryExportSource {

	/**
	 * Raw list of stage documents, each mapping a stage name to its value. After construction it
	 * holds at least one stage, but setPipeline can replace it with any list.
	 */
	private List pipeline;
	private AggregationOptions options;
	/**
	 * Carried in the AggregateQuery's hint slot: buildQuery passes it to setHint, and the
	 * AggregateQuery constructor reads it from getHint. It is also passed to the script builder.
	 */
	private BsonValue variables;

	/**
	 * Copies the connection uuid, database, collection, pipeline, options and hint out of an
	 * existing query; the query's hint becomes variables.
	 */
	public AggregationQuerySource(AggregateQuery aq) {
		this(
				aq.getConnection().getInfoUuid(),
				aq.getDatabaseName(),
				aq.getCollectionName(),
				aq.getPipeline(),
				aq.getOptions(),
				aq.getHint()
		);
	}

	public AggregationQuerySource(UUID connectionUuid, String databaseName, 
			String collectionName, List pipeline, AggregationOptions options, BsonValue variables) {
		super(connectionUuid, databaseName, collectionName);
		// An empty pipeline is replaced by one {"$match": {}} stage, so the script and buildQuery
		// always have at least one stage. A null pipeline throws NullPointerException here.
		if (!pipeline.isEmpty()) {
			this.pipeline = pipeline;
		} else {
			this.pipeline = new ArrayList();
			Document doc = new Document();
			doc.append("$match", new Document());
			this.pipeline.add(doc);
		}
		this.options = options;
		this.variables = variables;
	}

	public AggregationQuerySource(UUID connectionUuid, String databaseName, 
			String collectionName, List pipeline, AggregationOptions options) {
		// Same as the six-argument form, with variables left null.
		this(connectionUuid, databaseName, collectionName, pipeline, options, null);
	}

	@Override
	public boolean isScriptable() {
		return true;
	}

	@Override
	public boolean isPreviewable() {
		return true;
	}

	@Override
	public String buildScript() {
		// The display name and toMap both come from this text, so fromMap must be able to parse
		// whatever it returns.
		return IndexSpecType.buildQueryString(collectionName, pipeline, options, variables);
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public String getCollectionName() {
		return collectionName;
	}

	public BsonValue getVariables() {
		return variables;
	}

	//*********************************************************************
	// Getters / setters
	//*********************************************************************

	public List getPipeline() {
		return pipeline;
	}

	public AggregationOptions getOptions() {
		return options;
	}

	public void setPipeline(List pipeline) {
		this.pipeline = pipeline;
	}

	public void setOptions(AggregationOptions options) {
		this.options = options;
	}

	public void setVariables(BsonValue variables) {
		this.variables = variables;
	}

	//*********************************************************************
	// SerializableSource overridden methods
	//*********************************************************************

	@Override
	public String getDisplayName() {
		// Collapses the script onto one line: newlines are dropped, and each run of tabs becomes a
		// single space, so a line break followed by two tabs ends up as one space.
		return buildScript().replace("\n", "")
				.replaceAll("(\t)+", " ");
	}

	@Override
	public String getTreeLabel() {
		return super.getTreeLabel() + " > " + "Aggregation query";
	}

	@Override
	public StyledString getStyledLabel() {
		return super.getStyledLabel().append(" > ").append("Aggregation query");
	}

	@Override
	public String getTypeName() {
		return "Aggregation Query";
	}

	@Override
	public String getDescription() {
		return "Result of the specified aggregation query";
	}

	@Override
	public Path resolveFilePath(String label) {
		// The connection and collection names go through both sanitizeFileName and
		// replaceReservedChars, the database name only through the latter. The result is
		// connection/database/collection/aggregation_query.
		String escapedCollection = sanitizeFileName(collectionName, label);
		return Paths.get(
				NameValidator.replaceReservedChars(sanitizeFileName(getConnectionName(), label), label),
				NameValidator.replaceReservedChars(databaseName, label),
				NameValidator.replaceReservedChars(escapedCollection, label),
				"aggregation_query");
	}

	@Override
	public boolean isFolderExport() {
		return true;
	}

	/**
	 * Builds a new AggregateQuery on every call, so stages that callers append never reach the
	 * stored pipeline. Each key of each pipeline document becomes its own stage, in the document's
	 * key order. The cast assumes every element is a Document.
	 */
	private AggregateQuery buildQuery() {
		AggregateQuery aq = AggregateQuery.create(getDatabaseName(), getCollectionName());
		for (Document doc : (List<Document>) pipeline) {
			for (String stageName : doc.keySet()) {
				// Stage values given as JSON text are parsed; any other value is added as it is
				ExtendedJsonParser p = new ExtendedJsonParser();
				try {
					// getString throws ClassCastException for a non-String value such as a nested
					// Document, and that lands in the catch below. A String that fails to parse
					// ends up there too.
					DocumentField2 value = p.parseSimple(doc.getString(stageName), false);
					Document query = DocumentConverter.toDocument(value);
					aq.addStage(stageName, query);
				} catch (Exception e) {
					aq.addStage(stageName, doc.get(stageName));
				}
			}
		}
		// These two calls run after all stages are added; variables travels as the hint.
		aq.setOptions(options);
		aq.setHint(variables);
		return aq;
	}

	private ExportJob newSource(Connection3 conn, boolean isBatch,
                                      AggregateQuery aq, boolean fromCache) {
		return new ExportJob(conn, aq, isBatch, fromCache);
	}

	@Override
	public ScanResult create(Connection3 connection, ScanSettings scanOptions) {
		ExportJob es = null;
		if (connection != null) {
			// fromCache is true when more than 1000 documents are to be scanned or the mode is
			// FULL. For example, QUICK with 500 gives false and QUICK with 2000 gives true. A null
			// connection returns null with no query built.
			es = newSource(connection, true, buildQuery(),
					scanOptions.getNumDocsToScan() > 1000
					|| scanOptions.getScanMode() == ScanMode.FULL);
			// Only QUICK mode caps the result at getNumDocsToScan documents, and the cap is
			// appended after the stored stages. The cast relies on the job's collection field
			// holding the query passed in above.
			if (scanOptions.getScanMode() == ScanMode.QUICK) {
				AggregateQuery aq = ((AggregateQuery) es.collection);
				aq.limit(scanOptions.getNumDocsToScan());
			}
		}
		return es;
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		// The query is stored as script text, not as the pipeline list, next to the database and
		// collection names added by the parent.
		map.put("type", ExportNodeType.AGGREGATION_QUERY.name());
		map.put("aggregationQuery", buildScript());
		return map;
	}

	/**
	 * Reverses toMap. The names come from their keys, and the pipeline, options and hint come from
	 * parsing the "aggregationQuery" text.
	 */
	public static AggregationQuerySource fromMap(UUID connectionUuid, Map map) {
		String databaseName = (String) map.get("databaseName");
		String collectionName = (String) map.get("collectionName");
		AggregateQuery aq = null;
		try {
			AggregationQueryContext aqc = new AggregationQueryContext(
					(String) map.get("aggregationQuery"));
			aq = aqc.createQuery();
		} catch (Exception e) {
		}
		return new AggregationQuerySource(connectionUuid, databaseName, collectionName,
				aq.getPipeline(), aq.getOptions(), aq.getHint());
	}

	//*************************************************************************
	// Overridden methods
	//*************************************************************************	

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		AggregationQuerySource other = (AggregationQuerySource) o;
		// Equality and hashCode use the inherited fields plus pipeline and options.
		return Objects.equals(pipeline, other.pipeline) &&
				Objects.equals(options, other.options);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), pipeline, options);
	}
	
	//*************************************************************************
	// Interface implementation
	//*************************************************************************	

	@Override
	public List enumerateSources(ExportRequest rq) throws ParseException2 {
		
		// The stored pipeline runs first. The incremental $sort and $match and the $limit are
		// appended after it, so they act on its output.
		AggregateQuery aq = buildQuery();
		String sortField = rq.getIncrementalField();
		ResumePoint resumePoint = rq.getSyncState();

		// Incremental mode needs both the flag and a non-empty field name, and it sorts ascending
		// on that field.
		if (rq.isIncremental() && ! Strings.isNullOrEmpty(sortField)) {
			aq.addStage("$sort", new Document(sortField, 1));
			if (resumePoint != null) {
				// A resume point is applied only when it names the same field as the sort.
				if (sortField.equals(resumePoint.getFieldName())) {
					if (resumePoint.isEncrypted()) {
						ExtendedJsonParser p = new ExtendedJsonParser();
						// The stored value is spliced into extended JSON text as a $gt filter. For
						// example, value 42 on field ts gives a stage {$match: {ts: {$gt: 42}}},
						// placed after the $sort.
						String json = "{ $gt :" + resumePoint.getFieldValue() + " }";
						DocumentField2 value = p.parseSimple(json, false);
						Document query = DocumentConverter.toDocument(value);
						aq.addStage("$match", new Document(sortField, query));
					}
				}
			}
		}
		if (rq.isLimited()) {
			// The row cap comes from DataMaskingUtils.documentLimit and is appended last, after
			// any incremental stages.
			aq.addStage("$limit", DataMaskingUtils.documentLimit);
		}

		Logger.debug("aggregate query: " + aq.getQueryString());

		// Always a single job with an empty name, unlike DatabaseSource, which names one job per
		// collection.
		return Collections.singletonList(new Pair<>("",
				new ExportJob(rq.getConnectionProvider(),
						aq, rq.isSampled(), rq.isLazy())
		));
	}

	@Override
	public boolean isQuerySource() {
		return true;
	}

	//*************************************************************************
	// Overridden methods
	//*************************************************************************	

	@Override
	public boolean isSchemaOnly() {
		return false;
	}

	@Override
	public String getSuffix() {
		return "Aggregation query";
	}
	
	@Override
	public ExportNodeType getSourceType() {
		return ExportNodeType.AGGREGATION_QUERY;
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.EXPORT_AGGREGATION_QUERY;
	}

}
