/*
 * Generates a runnable Java program for the 2.x MongoDB driver that reproduces a find or aggregate
 * query and prints each result document. Both entry points go through wrapInProgram, which writes
 * the class, the main method, the client setup and a try/finally/catch around a body supplied as a
 * Runnable. It then joins the header, the imports collected while generating and the body. Query
 * values are rendered through the JavaValueFormatter returned by createFormatter. The throws
 * clause of main is known only after the body is written, so a random marker stands in the
 * signature and is replaced at the end.
 */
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
import t3.utils.querycode.BaseGenerator;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.indent.ExportContext;

/**
 * Java driver code generator for 2.14 driver.
 *
 */
public class JavaDriver2Generator extends BaseGenerator {

	/**
	 * Prepended once to the final output, ahead of the import lines, followed by the generator's
	 * newline.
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
	protected FormatterContext createFormatter(ExportContext context) {
		return new JavaValueFormatter(context);
	}

	@Override
	protected String generateFind(final FindQuery findQuery) {
		// The body runs inside wrapInProgram after the collection variable is declared, so the
		// generated find call can refer to collection.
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
		openBlock("public class Program");
		flushLine();

		/*
		 * Unique mark to insert appropriate throws clause.
		 * It is done only after appending all body code and all necessary imports, so only then we know
		 * all required exceptions to be thrown.
		 */
		final String throwsImportsMarkText = UUID.randomUUID().toString();

		openBlock("public static void main(String[] args)" + throwsImportsMarkText);

		addImport("com.mongodb.MongoClient");
		addImport("com.mongodb.DB");
		addImport("com.mongodb.DBCollection");

		flushLine();
		openBlock("try");
		flushLine();

		// The generated client always connects to localhost on port 27017; the database and
		// collection names are escaped because they are placed inside Java string literals.
		writeLine("MongoClient client = new MongoClient(\"localhost\", 27017);");
		flushLine();
		openBlock("try");
		flushLine();
		writeLine("DB database = client.getDB(\"" + JavaValueFormatter.escape(collectionInfo.getDatabaseName()) + "\");");
		writeLine("DBCollection collection = database.getCollection(\"" + JavaValueFormatter.escape(collectionInfo.getCollectionName()) + "\");");
		flushLine();

		writeComment("//");
		flushLine();

		// With a null body the program only opens and closes the client.
		if (appendBody != null) {
			appendBody.run();
		}

		flushLine();
		// Blocks close in the reverse order of opening: the inner try gets a finally that closes
		// the client, the outer try gets a catch for Exception, then main and the class are
		// closed.
		closeBlock(); // try
		openBlock(" finally");
		write("client.close();");
		closeBlock();
		flushLine();
		closeBlock(); // try
		openBlock(" catch (Exception e)");
		write("// handle exception");
		closeBlock();

		closeBlock(); // static main
		flushLine();
		closeBlock(); // program

		// Retrieve the body code generated
		String body = takeOutput();
		String throwsClause = thrownTypes();
		// For example, a thrownTypes result of ParseException turns the marker into " throws
		// ParseException", and an empty result removes the marker, leaving a plain signature.
		String throwsText = throwsClause.isEmpty() ? "" : (" throws " + throwsClause);

		// Replace throwsImportsMarkText with appropriate throws clause
		body = body.replace(throwsImportsMarkText, throwsText);

		return DRIVER_HEADER + getNewline() + importLines() + body;
	}

	/**
	 * Declares query first, then only those of projection, sort, skip, limit, collation and hint
	 * that are present, and ends with one find call that chains only the declared modifiers.
	 * hasEmptyLine records whether the last declaration already ended with a blank line, so only
	 * one blank line separates declarations from the call.
	 */
	private void appendFind(FindQuery findQuery, String cursorVarName) {
		boolean hasProjection = findQuery.hasProjection();
		boolean hasSort = findQuery.hasSort();
		// Zero or negative skip and limit count as absent, so neither a variable nor a chained
		// call is generated for them.
		boolean hasSkip = findQuery.getSkip() > 0;
		boolean hasLimit = findQuery.getLimit() > 0;
		boolean hasAllowDiskUse = findQuery.isAllowDiskUse();
		boolean hasCollation = findQuery.getCollation() != null;
		boolean hasHint = findQuery.getHint().isPresent();

		boolean hasEmptyLine = declareDocument("query", findQuery.getFilter());
		if (hasProjection) {
			hasEmptyLine = declareDocument("projection", findQuery.getProjection());
		}
		if (hasSort) {
			hasEmptyLine = declareDocument("sort", findQuery.getSort());
		}
		if (hasSkip) {
			write(String.format("int skip = %d;\n", findQuery.getSkip()));
			hasEmptyLine = false;
		}
		if (hasLimit) {
			write(String.format("int limit = %d;\n", findQuery.getLimit()));
			hasEmptyLine = false;
		}
		// allowDiskUse gets only a note line; nothing is chained onto the find call for it.
		if (hasAllowDiskUse) {
			write("// Important Note: MongoDB 2.x drivers do not support allowDiskUse query option");
			flushLine();
			hasEmptyLine =false;
		}
		if (hasCollation) {
			hasEmptyLine = writeCollationDeclaration(findQuery.getCollation());
		}
		if (hasHint) {
			BsonValue v = findQuery.getHint().get();
			// A string hint becomes a String variable, and a document hint becomes a BasicDBObject
			// declared through declareDocument.
			if (v instanceof BsonString) {
				write(String.format("String hint = \"%s\";\n", ((BsonString) v).getValue()));
				hasEmptyLine = false;
			} else if (v instanceof BsonDocument) {
				hasEmptyLine = declareDocument("hint", MongoUtils.toDocument((BsonDocument) v));
			}
		}

		if (!hasEmptyLine) {
			flushLine();
		}

		// Write find() call
		addImport("com.mongodb.Cursor");
		write("Cursor " + cursorVarName + " = collection.find(query" + (hasProjection ? ", projection" : "") + ")"
				+ (hasSort ? ".sort(sort)" : "") + (hasSkip ? ".skip(skip)" : "") + (hasLimit ? ".limit(limit)" : "")
				+ (hasCollation ? ".setCollation(collation)" : "") + (hasHint ? ".hint(hint)" : "") + ";\n");
	}

	/**
	 * Writes the pipeline as an Arrays.asList of DBObject stages, then an AggregationOptions
	 * builder that always requests cursor output. The builder copies batch size, allowDiskUse, max
	 * time and bypassDocumentValidation only when they are set, and the method ends with the
	 * aggregate call.
	 */
	private void appendAggregate(AggregateQuery aggregateQuery, String cursorVarName) {
		addImport("java.util.Arrays");
		addImport("java.util.List");

		// Write pipeline
		write("List<DBObject> pipeline = Arrays.asList(");
		increaseIndent();
		increaseIndent();
		flushLine();
		addImport("com.mongodb.DBObject");
		boolean first = true;
		for (Document pipelineItem : aggregateQuery.getPipeline()) {
			// The separator is written before each stage except the first, so a three-stage
			// pipeline gets exactly two commas and no trailing one.
			if (!first) {
				write(", ");
				flushLine();
			}
			writeObject(pipelineItem);
			first = false;
		}
		outdent();
		outdent();
		flushLine();
		writeLine(");");

		// Write options
		write("AggregationOptions options = AggregationOptions.builder()");
		increaseIndent();
		increaseIndent();
		addImport("com.mongodb.AggregationOptions");

		AggregationOptions options = aggregateQuery.getOptions();
		flushLine();
		writeLine("// always use cursor mode");
		write(".outputMode(AggregationOptions.OutputMode.CURSOR)");
		if (options.getBatchSize() != null) {
			flushLine();
			write(".batchSize(" + options.getBatchSize() + ")");
		}
		if (options.getAllowDiskUse() != null) {
			flushLine();
			write(".allowDiskUse(" + options.getAllowDiskUse() + ")");
		}
		// Max time is read in milliseconds and skipped when zero; for example five seconds emits
		// .maxTime(5000, TimeUnit.MILLISECONDS).
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			flushLine();
			addImport("java.util.concurrent.TimeUnit");
			write(".maxTime(" + options.getMaxTime(TimeUnit.MILLISECONDS) + ", TimeUnit.MILLISECONDS)");
		}
		if (options.getBypassDocumentValidation() != null) {
			flushLine();
			write(".bypassDocumentValidation(" + options.getBypassDocumentValidation() + ")");
		}
		// A collation produces only a comment line in the builder chain, and no collation call is
		// generated.
		if (options.getCollation() != null) {
			flushLine();
			write("// collations are not supported in this driver version");
		}

		flushLine();
		writeLine(".build();");
		flushLine();

		outdent();
		outdent();
		flushLine();

		// Write cursor code
		addImport("com.mongodb.Cursor");
		write("Cursor " + cursorVarName + " = collection.aggregate(pipeline, options);");
		flushLine();
	}

	private void appendCursorLoop(String cursorVarName) {
		openBlock("while (" + cursorVarName + ".hasNext())");
		addImport("com.mongodb.BasicDBObject");
		write("BasicDBObject document = (BasicDBObject) " + cursorVarName + ".next();\n");
		write("System.out.println(document.toString());");
		closeBlock();
	}

	/**
	 * Declares a BasicDBObject named param and adds one put call per top-level key, writing each
	 * value through writeObject. It returns true only when the puts advanced the line count, in
	 * which case a blank line was added after them. A null or empty document returns false, which
	 * lets appendFind add the separating blank line itself.
	 */
	private boolean declareDocument(String param, Document document) {
		boolean hasEmptyLine = false;

		addImport("com.mongodb.BasicDBObject");
		write(String.format("BasicDBObject %s = new BasicDBObject();%n", param));
		if (document != null) {
			// Count written lines (we only emit new line after the "declare" line if we actually have appended content)
			int startLines = getLineCount();
			document.forEach((k, v) -> {
				// If the value spans several lines, the closing parenthesis starts a new line
				// instead of following the last nested line.
				write(String.format("%s.put(\"%s\", ", param, k));

				int startExprLines = getLineCount();
				writeObject(v);
				int countExprLines = getLineCount() - startExprLines;

				if (countExprLines > 0) {
					flushLine();
				}
				write(");\n");
			});

			int endLines = getLineCount();
			if (endLines > startLines) {
				flushLine(); // an extra line, for readability
				hasEmptyLine = true;
			}

		}
		return hasEmptyLine;
	}
}
