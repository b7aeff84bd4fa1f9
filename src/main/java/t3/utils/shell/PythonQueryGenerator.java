/*
 * Generates a runnable pymongo script for a find or aggregate query. The script sets up the client
 * and collection, runs the query, and loops over the results printing each one before closing the
 * client. Both entry points go through wrapInClient, which writes the setup, runs a callback that
 * appends the query and the loop, and then puts the requirement note and the collected from-import
 * lines in front. Values are rendered by the Python formatter; sort and hint documents use
 * sort-clause mode, which prints numeric directions as integers.
 */
package t3.utils.shell;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.AppFeature;
import app.utils.OutputMode;
import app.utils.MongoUtils;
import t3.utils.indent.ExportContext;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.querycode.QueryCodeGenerator;

public class PythonQueryGenerator extends QueryCodeGenerator {
	/**
	 * Every generated script starts with this line, placed ahead of the imports.
	 */
	private static final String requirementNote = "# Requires pymongo 3.6.0+\n";

	@Override
	public String getName() {
		return "Python";
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.QUERY_CODE_GENERATION_PYTHON2;
	}

	@Override
	protected FormatterContext createFormatter(ExportContext context) {
		return new PythonValueFormatter(context);
	}

    @Override
    protected String generateFind(FindQuery findQuery) {
        return wrapInClient(findQuery, "client", () -> {
			appendFind(findQuery, "cursor");
			appendTryFinally("client", "cursor");
		});
	}

	@Override
	protected String generateAggregate(AggregateQuery aggregateQuery) {
		return wrapInClient(aggregateQuery, "client", () -> {
			appendAggregate(aggregateQuery, "cursor");
			appendTryFinally("client", "cursor");
		});
	}

	/**
	 * importStatement() is evaluated after writeStatements.run(), so the imports added while
	 * writing the query body are already recorded when they are joined into the header.
	 */
	private String wrapInClient(CollectionInfo collectionInfo, String clientName, Runnable writeStatements) {
		addImport("pymongo.MongoClient");
		writeLine(clientName + " = MongoClient(\"mongodb://host:port/\")");
		// Database and collection names pass through PythonValueFormatter.escape because they sit
		// inside double-quoted subscripts.
		writeLine("database = " + clientName + "[\"" + PythonValueFormatter.escape(collectionInfo.getDatabaseName()) + "\"]");
		writeLine("collection = database[\"" + PythonValueFormatter.escape(collectionInfo.getCollectionName()) + "\"]");
		flushLine();

		writeComment("#");
		flushLine();
		if (writeStatements != null) { writeStatements.run(); }
		return requirementNote + importStatement() + takeOutput() + getNewline();
	}

	/**
	 * Writes the filter and any projection, sort, collation and hint as variables, then one
	 * collection.find call that passes only the options present. Skip and limit count only when
	 * they are above zero. Example: skip 10 and limit 5 with nothing else give cursor =
	 * collection.find(query, skip = 10, limit = 5).
	 */
	private void appendFind(FindQuery findQuery, String cursorName) {
		boolean
			hasProjection = findQuery.hasProjection(),
			hasSort = findQuery.hasSort(),
			hasSkip = findQuery.getSkip() > 0,
			hasLimit = findQuery.getLimit() > 0,
			hasAllowDiskUse = findQuery.isAllowDiskUse(),
            hasCollation = findQuery.getCollation() != null,
            hasHint = findQuery.getHint().isPresent();

        // variableExists records whether the most recent block already ended with flushLine. Each
        // block overwrites it, so only the last block decides whether one more flushLine comes
        // before the find call.
        boolean variableExists = appendVariable("query", findQuery.getFilter());

        if (hasProjection) {
            variableExists = appendVariable("projection", findQuery.getProjection());
        }

        // The sort is written inline in sort-clause mode, so 1.0 prints as 1. It ends with a raw
        // newline, so the closing flushLine is still needed.
        if (hasSort) {
        	write("sort = ");
			writeWith(findQuery.getSort(), OutputMode.SORT_CLAUSE);
			write("\n");
			variableExists = false;
		}

        if (hasCollation) {
            variableExists = appendVariable("collation", MongoUtils.collationToDocument(findQuery.getCollation()));
        }

        if (hasHint) {
            BsonValue hint = findQuery.getHint().get();
            write("hint = ");
            // A string hint is written as a quoted index name, and a document hint is written as a
            // key pattern in sort-clause mode.
            if (hint instanceof BsonString) {
                writeObject(((BsonString) hint).getValue());
            }
			else if(hint instanceof BsonDocument) {
				writeWith(MongoUtils.toDocument((BsonDocument) hint), OutputMode.SORT_CLAUSE);
			}

            write("\n");
            variableExists = false;
		}

		if(!variableExists) {
			flushLine();
		}

        String subsequentParams =
            (hasProjection ? ", projection = projection" : "") +
            (hasSort ? ", sort = sort" : "") +
            (hasSkip ? ", skip = " + findQuery.getSkip() : "") +
                (hasLimit ? ", limit = " + findQuery.getLimit() : "") +
            (hasAllowDiskUse ? ", allow_disk_use = " + StringUtils.capitalize(Boolean.toString(findQuery.isAllowDiskUse())) : "") +
            (hasCollation ? ", collation = collation" : "") +
            (hasHint ? ", hint = hint" : "");

		writeLine(cursorName + " = collection.find(query" + subsequentParams + ")");
	}

	/**
	 * Writes a pipeline list with commas only between stages, then a collection.aggregate call
	 * that puts each set option on its own line as a keyword argument. Example: a batch size of
	 * 100 and allowDiskUse true add batchSize = 100 and allowDiskUse = True after pipeline.
	 */
	private void appendAggregate(AggregateQuery aggregateQuery, String cursorName) {
		write("pipeline = [");
		increaseIndent();
		flushLine();
		boolean first = true;
		for (Document part : aggregateQuery.getPipeline()) {
			if (!first) {
				write(", ");
				flushLine();
			}

			appendStage(part);
			first = false;
		}
		outdent();
		flushLine();
		writeLine("]");
		flushLine();

		write(cursorName + " = collection.aggregate(");
		increaseIndent(); flushLine();
		write("pipeline");

		AggregationOptions options = aggregateQuery.getOptions();

		if (options.getBatchSize() != null) {
			writeLine(", ");
			write("batchSize = ");
			write(Integer.toString(options.getBatchSize()));
		}

		if (options.getAllowDiskUse() != null) {
			writeLine(", ");
			write("allowDiskUse = ");
			write(pythonBool(options.getAllowDiskUse()));
		}

		// Only a positive max time is written, and the millisecond count is cast to int for the
		// text.
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			writeLine(", ");
			write("maxTimeMS = ");
			write(Integer.toString((int) options.getMaxTime(TimeUnit.MILLISECONDS)));
		}

		if (options.getBypassDocumentValidation() != null) {
			writeLine(", ");
			write("bypassDocumentValidation = ");
			write(pythonBool(options.getBypassDocumentValidation()));
		}

		if (options.getCollation() != null) {
			addImport("pymongo.collation.Collation");
			writeLine(", ");
			write("collation = ");
			appendCollation(options.getCollation());
		}

		// A string hint is written as a quoted index name, and a document hint goes through
		// writeObject in the default mode.
		if (aggregateQuery.getHint() != null) {
			writeLine(", ");
			write("hint = ");
			BsonValue hint = aggregateQuery.getHint();
			if (hint instanceof BsonString) {
				writeObject(((BsonString) hint).getValue());
			} else if (hint instanceof BsonDocument) {
				writeObject(MongoUtils.toDocument((BsonDocument) hint));
			}
		}

		outdent();
		flushLine();
		writeLine(")");
	}

	/**
	 * Writes a pymongo Collation(...) call with the locale first, followed only by the options
	 * that are set, each on its own line; each enum option also registers the import of its
	 * pymongo class. Example: locale fr with strength SECONDARY gives locale = "fr" and strength =
	 * CollationStrength.SECONDARY.
	 */
	private void appendCollation(Collation collation) {
		write("Collation(");
		increaseIndent();
		flushLine();
		write("locale = \"" + collation.getLocale() + "\"");

		if (collation.getStrength() != null) {
			writeLine(", ");
			write("strength = ");
			addImport("pymongo.collation.CollationStrength");
			write(strengthName(collation.getStrength()));
		}

		if (collation.getCaseLevel() != null) {
			writeLine(", ");
			write("caseLevel = ");
			write(pythonBool(collation.getCaseLevel()));
		}

		if (collation.getCaseFirst() != null) {
			writeLine(", ");
			write("caseFirst = ");
			addImport("pymongo.collation.CollationCaseFirst");
			write(caseFirstName(collation.getCaseFirst()));
		}

		if (collation.getNumericOrdering() != null) {
			writeLine(", ");
			write("numericOrdering = ");
			write(pythonBool(collation.getNumericOrdering()));
		}

		if (collation.getAlternate() != null) {
			writeLine(", ");
			write("alternate = ");
			addImport("pymongo.collation.CollationAlternate");
			write(alternateName(collation.getAlternate()));
		}

		if (collation.getMaxVariable() != null) {
			writeLine(", ");
			write("maxVariable = ");
			addImport("pymongo.collation.CollationMaxVariable");
			write(maxVariableName(collation.getMaxVariable()));
		}

		if (collation.getBackwards() != null) {
			writeLine(", ");
			write("backwards = ");
			write(pythonBool(collation.getBackwards()));
		}

		if (collation.getNormalization() != null) {
			writeLine(", ");
			write("normalization = ");
			write(pythonBool(collation.getNormalization()));
		}

		outdent();
		flushLine();
		write(")");
	}

	/**
	 * Maps each case-first constant to the same-named pymongo constant, for example UPPER to
	 * CollationCaseFirst.UPPER; any constant not listed falls back to its Java name.
	 */
	private String caseFirstName(CollationCaseFirst caseFirst) {
		StringBuilder builder = new StringBuilder();
		builder.append("CollationCaseFirst.");
		switch (caseFirst) {
			case OFF:
				builder.append("OFF"); break;

			case LOWER:
				builder.append("LOWER"); break;

			case UPPER:
				builder.append("UPPER"); break;

			default:
				builder.append(caseFirst.name()); break;
		}

		return builder.toString();
	}

	/**
	 * Uses the same mapping for strength, for example TERTIARY to CollationStrength.TERTIARY; any
	 * constant not listed falls back to its Java name.
	 */
	private String strengthName(CollationStrength strength) {
		StringBuilder builder = new StringBuilder();
		builder.append("CollationStrength.");

		switch (strength) {
			case PRIMARY:
				builder.append("PRIMARY"); break;

			case SECONDARY:
				builder.append("SECONDARY"); break;

			case TERTIARY:
				builder.append("TERTIARY"); break;

			case QUATERNARY:
				builder.append("QUATERNARY"); break;

			case IDENTICAL:
				builder.append("IDENTICAL"); break;

			default:
				builder.append(strength.name()); break;
		}

		return builder.toString();
	}

	/**
	 * NON_IGNORABLE maps to CollationAlternate.NON_IGNORABLE, and any other constant uses its Java
	 * name.
	 */
	private String alternateName(CollationAlternate alternate) {
		StringBuilder builder = new StringBuilder();
		builder.append("CollationAlternate.");
		switch (alternate) {
			case NON_IGNORABLE:
				builder.append("NON_IGNORABLE"); break;

			case SHIFTED:
				builder.append("SHIFTED"); break;

			default:
				builder.append(alternate.name()); break;
		}

		return builder.toString();
	}

	/**
	 * PUNCT maps to CollationMaxVariable.PUNCT, and any other constant uses its Java name.
	 */
	private String maxVariableName(CollationMaxVariable maxVariable) {
		StringBuilder builder = new StringBuilder();
		builder.append("CollationMaxVariable.");
		switch (maxVariable) {
			case PUNCT:
				builder.append("PUNCT"); break;

			case SPACE:
				builder.append("SPACE"); break;

			default:
				builder.append(maxVariable.name()); break;
		}

		return builder.toString();
	}

	/**
	 * Emits a try block that prints each document from the cursor and a finally block that closes
	 * the client, so the client is closed even if iteration raises. The two outdents before
	 * flushLine bring finally: back to the level of try:.
	 */
	private void appendTryFinally(String clientName, String cursorName) {
		write("try:"); increaseIndent(); flushLine();
			write("for doc in " + cursorName + ":"); increaseIndent(); flushLine();
				write("print(doc)");
			outdent(); outdent();
			flushLine();
		write("finally:"); increaseIndent(); flushLine();
			write(clientName + ".close()"); outdent(); flushLine();
	}

	/**
	 * A $sort stage is wrapped in SON because pymongo's SON keeps key order, which a sort depends
	 * on, and it is written in sort-clause mode. Every other stage is written as a plain document.
	 */
	private void appendStage(Document stage) {
		if (stage.containsKey("$sort")) {
			write("{"); increaseIndent(); flushLine();
				writeObject("$sort"); addImport("bson.son.SON"); write(": SON("); writeWith(stage.get("$sort"), OutputMode.SORT_CLAUSE); write(")"); outdent(); flushLine();
			write("}");
        }
		else {
			writeObject(stage);
		}
	}

    private String pythonBool(boolean value) {
        return value ? "True" : "False";
    }

    /**
     * Writes name = {} and then one name["key"] = value line per entry, so {a: 1} gives query = {}
     * and then query["a"] = 1. A null document leaves only the empty dict. Returns true only when
     * the entries grew getLineCount, and in that case the block is already flushed.
     */
    private boolean appendVariable(String name, Document document) {
        boolean variableExists = false;
        write(String.format("%s = {}%n", name));
        if (document != null) {
            int depth = getLineCount();
            document.forEach((key, value) -> {
                write(String.format("%s[\"%s\"] = ", name, key));
                int valueDepth = getLineCount();
                writeObject(value);
                // A value that spanned several lines is flushed before the raw newline that ends
                // its assignment.
                if(getLineCount() > valueDepth) {
                    flushLine();
                }

                write("\n");
            });

            if(getLineCount() > depth) {
                flushLine();
				variableExists = true;
            }
        }

        return variableExists;
    }

    /**
     * Turns each dotted import name into a from-import by splitting it at the last dot, so
     * bson.son.SON becomes from bson.son import SON.
     */
    private String importStatement() {
    	return joinImports((fullName) -> {
    		String[] parts = ((String) fullName).split("\\.");
    		String packageName = String.join(".", Arrays.copyOf(parts, parts.length - 1));
    		String className = parts[parts.length - 1];

    		return String.format("from %s import %s", packageName, className);
		});
	}
}
