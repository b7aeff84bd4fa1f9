package t3.utils.format;

import com.mongodb.AggregationOptions;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.AppFeature;
import app.utils.MongoUtils;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.format.ruby.RubyValueMapper;
import t3.utils.indent.ExportContext;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.querycode.QueryCodeGenerator;

/**
 * Generates a Ruby script that runs a find or aggregate query through the MongoDB Ruby driver and
 * prints each document.
 */
public class RubyGenerator extends QueryCodeGenerator {

	private static final String requirementNote = "# Requires the MongoDB Ruby Driver 2.11+ (gem install mongo)\n";

	@Override
	public String getName() {
		return "Ruby";
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.QUERY_CODE_GENERATION_RUBY;
	}

	@Override
	protected FormatterContext createFormatter(ExportContext context) {
		return new RubyValueMapper(context);
	}

	@Override
	protected String generateFind(FindQuery query) {
		// These statements are written inside wrapInClient, between the client setup and
		// client.close.
		return wrapInClient(query, () -> {
			writeAssignment("query", query.getFilter());
			writeAssignment("options", findOptions(query));
			writeLine("cursor = collection.find(query, options)");
			writeLoop("cursor");
		});
	}

	@Override
	protected String generateAggregate(AggregateQuery query) {
		return wrapInClient(query, () -> {
			writeAssignment("pipeline", query.getPipeline());
			writeAssignment("options", aggregateOptions(query));
			writeLine("cursor = collection.aggregate(pipeline, options)");
			writeLoop("cursor");
		});
	}

	/**
	 * The statements run first, since the value writers record the libraries they need; the require
	 * lines are assembled afterwards and put on top.
	 */
	private String wrapInClient(CollectionInfo collectionInfo, Runnable writeStatements) {
		// Always required, since the script builds a Mongo::Client.
		addImport("mongo");
		// Names pass through quote, so quotes or '#' in them cannot end or interpolate the
		// literal.
		writeLine("client = Mongo::Client.new(\"mongodb://localhost:27017/\", :database => "
				+ RubyValueMapper.quote(collectionInfo.getDatabaseName()) + ")");
		writeLine("collection = client[" + RubyValueMapper.quote(collectionInfo.getCollectionName()) + "]");
		flushLine();
		writeComment("#");
		flushLine();
		writeStatements.run();
		writeLine("client.close");
		// The driver note comes first, then the require lines, then the statements.
		return requirementNote + requireLines() + getNewline() + takeOutput();
	}

	/**
	 * An empty document or list is written as {} or [], a missing one as nil.
	 */
	private void writeAssignment(String name, Object value) {
		write(name + " = ");
		writeObject(value);
		flushLine();
		flushLine();
	}

	private void writeLoop(String cursorName) {
		write(cursorName + ".each do |document|");
		// Indent rises before the line break so the puts line is indented, and drops before the
		// next break so end returns to the loop's level.
		increaseIndent();
		flushLine();
		write("puts document");
		outdent();
		flushLine();
		writeLine("end");
	}

	/**
	 * The options the driver reads from the find options hash; zero skip and limit mean not set.
	 */
	private Document findOptions(FindQuery query) {
		Document options = new Document();
		if (query.hasProjection()) {
			options.put("projection", query.getProjection());
		}
		if (query.hasSort()) {
			options.put("sort", query.getSort());
		}
		// Negative values are left out as well as zero.
		if (query.getSkip() > 0) {
			options.put("skip", query.getSkip());
		}
		if (query.getLimit() > 0) {
			options.put("limit", query.getLimit());
		}
		if (query.isAllowDiskUse()) {
			// Written only when true; false leaves the key out.
			options.put("allow_disk_use", true);
		}
		if (query.getCollation() != null) {
			options.put("collation", MongoUtils.collationToDocument(query.getCollation()));
		}
		// The find hint is optional here; the aggregate hint below is checked for null instead.
		query.getHint().ifPresent(hint -> putHint(options, hint));
		return options;
	}

	private Document aggregateOptions(AggregateQuery query) {
		Document document = new Document();
		AggregationOptions options = query.getOptions();
		// Unset (null) options are left out of the hash.
		if (options.getBatchSize() != null) {
			document.put("batch_size", options.getBatchSize());
		}
		if (options.getAllowDiskUse() != null) {
			document.put("allow_disk_use", options.getAllowDiskUse());
		}
		// zero means no time limit
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			document.put("max_time_ms", (int) options.getMaxTime(TimeUnit.MILLISECONDS));
		}
		if (options.getBypassDocumentValidation() != null) {
			document.put("bypass_document_validation", options.getBypassDocumentValidation());
		}
		if (options.getCollation() != null) {
			document.put("collation", MongoUtils.collationToDocument(options.getCollation()));
		}
		if (query.getHint() != null) {
			putHint(document, query.getHint());
		}
		return document;
	}

	/**
	 * An index name or a key document; other hint types are left out.
	 */
	private void putHint(Document options, BsonValue hint) {
		if (hint instanceof BsonString) {
			options.put("hint", ((BsonString) hint).getValue());
		} else if (hint instanceof BsonDocument) {
			// Converted to a Document so the mapper writes it as a Ruby hash.
			options.put("hint", MongoUtils.toDocument((BsonDocument) hint));
		}
	}

	private String requireLines() {
		// One line per recorded library, e.g. "time" becomes require 'time'.
		return joinImports((Function<String, String>) library -> "require '" + library + "'");
	}
}
