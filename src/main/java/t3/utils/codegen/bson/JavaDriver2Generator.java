package t3.utils.codegen.bson;

import com.mongodb.AggregationOptions;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.AppFeature;
import app.utils.MongoUtils;
import t3.utils.codegen.BaseGenerator;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.serialization.extjson.context.ExportContext;

/**
 * Java driver code generator for 2.14 driver.
 *
 */
public class JavaDriver2Generator extends BaseGenerator {

	/**
	 * Prepended to every generated program, ahead of the package line and imports.
	 */
	private static final String DRIVER_HEADER = "// Requires official Java MongoDB Driver 2.14+" + "\n";

	@Override
	public String getName() {
		return "Java (2.x driver API)";
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.QUERY_CODE_GENERATION_JAVA;
	}

	@Override
	protected FormatterContext createSerializer(ExportContext context) {
		return new JavaValueFormatter(context);
	}

	@Override
	protected String generateFind(final FindQuery findQuery) {
		return wrapInProgram(findQuery, () -> {
			appendFind(findQuery, "cursor");
			appendCursorLoop("cursor");
		});
	}

	@Override
	protected String generateAggregate(AggregateQuery aggregateQuery) {
		return wrapInProgram(aggregateQuery, () -> {
			appendAggregate(aggregateQuery, "cursor");
			appendCursorLoop("cursor");
		});
	}

	// Driver-specific methods

	private String wrapInProgram(CollectionInfo collectionInfo, Runnable appendBody) {
		// Insert class and method mockup decorations
		writeHeader("public class Program");
		newLine();

		/*
		 * Unique mark to insert appropriate throws clause.
		 * It is done only after appending all body code and all necessary imports, so only then we know
		 * all required exceptions to be thrown.
		 */
		final String throwsImportsMarkText = UUID.randomUUID().toString();

		// The throws clause is unknown until value writers such as DateWriter register exceptions,
		// hence the placeholder.
		writeHeader("public static void main(String[] args)" + throwsImportsMarkText);

		addImport("com.mongodb.MongoClient");
		addImport("com.mongodb.DB");
		addImport("com.mongodb.DBCollection");

		newLine();
		writeHeader("try");
		newLine();

		writeStatement("MongoClient client = new MongoClient(\"localhost\", 27017);");
		newLine();
		writeHeader("try");
		newLine();
		writeStatement("DB database = client.getDB(\"" + JavaValueFormatter.escape(collectionInfo.getDatabaseName()) + "\");");
		writeStatement("DBCollection collection = database.getCollection(\"" + JavaValueFormatter.escape(collectionInfo.getCollectionName()) + "\");");
		newLine();

		writeComment("//");
		newLine();

		// A null body still yields a complete program with client setup and cleanup.
		if (appendBody != null) {
			appendBody.run();
		}

		newLine();
		// Blocks close innermost first: inner try, its finally, outer try, catch, main, class.
		closeBlock(); // try
		writeHeader(" finally");
		writeCode("client.close();");
		closeBlock();
		newLine();
		closeBlock(); // try
		writeHeader(" catch (Exception e)");
		writeCode("// handle exception");
		closeBlock();

		closeBlock(); // static main
		newLine();
		closeBlock(); // program

		// Retrieve the body code generated
		String body = buildBody();
		// Must run after the whole body is written, since writers add throws entries while
		// emitting values.
		String throwsClause = joinThrows();
		String throwsText = throwsClause.isEmpty() ? "" : (" throws " + throwsClause);

		// Replace throwsImportsMarkText with appropriate throws clause
		body = body.replace(throwsImportsMarkText, throwsText);

		// Imports are built last so every addImport made during body generation is included.
		return DRIVER_HEADER + buildPackageLine() + buildImportBlock() + body;
	}

	private void appendFind(FindQuery findQuery, String cursorVarName) {
		boolean hasProjection = findQuery.hasProjection();
		boolean hasSort = findQuery.hasSort();
		// Zero or negative skip and limit mean unset, so no variable or call is emitted.
		boolean hasSkip = findQuery.getSkip() > 0;
		boolean hasLimit = findQuery.getLimit() > 0;
		boolean hasAllowDiskUse = findQuery.isAllowDiskUse();
		boolean hasCollation = findQuery.getCollation() != null;
		boolean hasHint = findQuery.getHint().isPresent();

		// Each declaration reports whether it ended with a blank line; only the last one decides
		// the separator before find().
		boolean hasEmptyLine = declareDocument("query", findQuery.getQuery());
		if (hasProjection) {
			hasEmptyLine = declareDocument("projection", findQuery.getProjection());
		}
		if (hasSort) {
			hasEmptyLine = declareDocument("sort", findQuery.getSort());
		}
		if (hasSkip) {
			writeCode(String.format("int skip = %d;\n", findQuery.getSkip()));
			hasEmptyLine = false;
		}
		if (hasLimit) {
			writeCode(String.format("int limit = %d;\n", findQuery.getLimit()));
			hasEmptyLine = false;
		}
		if (hasAllowDiskUse) {
			// The option is flagged in a comment only; no allowDiskUse call appears in the chain.
			writeCode("// Important Note: MongoDB 2.x drivers do not support allowDiskUse query option");
			newLine();
			hasEmptyLine =false;
		}
		if (hasCollation) {
			hasEmptyLine = declareCollation(findQuery.getCollation());
		}
		if (hasHint) {
			BsonValue v = findQuery.getHint().get();
			if (v instanceof BsonString) {
				// The hint string is inserted without escaping, unlike database and collection
				// names.
				writeCode(String.format("String hint = \"%s\";\n", ((BsonString) v).getValue()));
				hasEmptyLine = false;
			} else if (v instanceof BsonDocument) {
				hasEmptyLine = declareDocument("hint", MongoUtils.toDocument((BsonDocument) v));
			}
		}

		if (!hasEmptyLine) {
			newLine();
		}

		// Write find() call
		addImport("com.mongodb.Cursor");
		// Chained calls follow the declarations above, so a variable exists for every flag that is
		// true.
		writeCode("Cursor " + cursorVarName + " = collection.find(query" + (hasProjection ? ", projection" : "") + ")"
				+ (hasSort ? ".sort(sort)" : "") + (hasSkip ? ".skip(skip)" : "") + (hasLimit ? ".limit(limit)" : "")
				+ (hasCollation ? ".setCollation(collation)" : "") + (hasHint ? ".hint(hint)" : "") + ";\n");
	}

	private void appendAggregate(AggregateQuery aggregateQuery, String cursorVarName) {
		addImport("java.util.Arrays");
		addImport("java.util.List");

		// Write pipeline
		writeCode("List<DBObject> pipeline = Arrays.asList(");
		// Double indent makes pipeline stages sit deeper than the closing parenthesis.
		increaseIndent();
		increaseIndent();
		newLine();
		addImport("com.mongodb.DBObject");
		boolean first = true;
		// Stages are comma-separated without a trailing comma; an empty pipeline yields
		// Arrays.asList().
		for (Document pipelineItem : aggregateQuery.getPipeline()) {
			if (!first) {
				writeCode(", ");
				newLine();
			}
			writeValue(pipelineItem);
			first = false;
		}
		decreaseIndent();
		decreaseIndent();
		newLine();
		writeStatement(");");

		// Write options
		writeCode("AggregationOptions options = AggregationOptions.builder()");
		increaseIndent();
		increaseIndent();
		addImport("com.mongodb.AggregationOptions");

		AggregationOptions options = aggregateQuery.getOptions();
		newLine();
		writeStatement("// always use cursor mode");
		writeCode(".outputMode(AggregationOptions.OutputMode.CURSOR)");
		if (options.getBatchSize() != null) {
			newLine();
			writeCode(".batchSize(" + options.getBatchSize() + ")");
		}
		if (options.getAllowDiskUse() != null) {
			newLine();
			writeCode(".allowDiskUse(" + options.getAllowDiskUse() + ")");
		}
		// Max time is emitted in milliseconds; zero means unset and is skipped.
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			newLine();
			addImport("java.util.concurrent.TimeUnit");
			writeCode(".maxTime(" + options.getMaxTime(TimeUnit.MILLISECONDS) + ", TimeUnit.MILLISECONDS)");
		}
		if (options.getBypassDocumentValidation() != null) {
			newLine();
			writeCode(".bypassDocumentValidation(" + options.getBypassDocumentValidation() + ")");
		}
		// Collation is only noted in a comment, never passed to the builder.
		if (options.getCollation() != null) {
			newLine();
			writeCode("// collations are not supported in this driver version");
		}

		newLine();
		writeStatement(".build();");
		newLine();

		decreaseIndent();
		decreaseIndent();
		newLine();

		// Write cursor code
		addImport("com.mongodb.Cursor");
		writeCode("Cursor " + cursorVarName + " = collection.aggregate(pipeline, options);");
		newLine();
	}

	private void appendCursorLoop(String cursorVarName) {
		writeHeader("while (" + cursorVarName + ".hasNext())");
		addImport("com.mongodb.BasicDBObject");
		// The cast relies on the 2.x cursor returning BasicDBObject instances.
		writeCode("BasicDBObject document = (BasicDBObject) " + cursorVarName + ".next();\n");
		writeCode("System.out.println(document.toString());");
		closeBlock();
	}

	/**
	 * Returns true only when put lines were written and a blank separator line was appended; a
	 * null or empty document returns false.
	 */
	private boolean declareDocument(String param, Document document) {
		boolean hasEmptyLine = false;

		addImport("com.mongodb.BasicDBObject");
		writeCode(String.format("BasicDBObject %s = new BasicDBObject();%n", param));
		if (document != null) {
			// Count written lines (we only emit new line after the "declare" line if we actually have appended content)
			int startLines = countWritten();
			document.forEach((k, v) -> {
				writeCode(String.format("%s.put(\"%s\", ", param, k));

				int startExprLines = countWritten();
				writeValue(v);
				// Multi-line values get their closing parenthesis on a new line instead of after
				// the last value line.
				int countExprLines = countWritten() - startExprLines;

				if (countExprLines > 0) {
					newLine();
				}
				writeCode(");\n");
			});

			int endLines = countWritten();
			if (endLines > startLines) {
				newLine(); // an extra line, for readability
				hasEmptyLine = true;
			}

		}
		return hasEmptyLine;
	}
}
