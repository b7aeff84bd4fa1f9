package t3.utils.shell;

import java.util.List;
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

/**
 * Builds a runnable pymongo script for a find or aggregate query.
 */
public class PythonQueryGenerator extends QueryCodeGenerator {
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
	protected FormatterContext createWriter(ExportContext context) {
		return new PythonValueFormatter(context);
	}

    @Override
    protected String findCode(FindQuery findQuery) {
        // Setup code goes first and the query statements follow, so the imports are complete once
        // everything is written.
        return wrapInClient(findQuery, "client", () -> {
			appendFind(findQuery, "cursor");
			appendTryFinally("client", "cursor");
		});
	}

	@Override
	protected String aggregateCode(AggregateQuery aggregateQuery) {
		return wrapInClient(aggregateQuery, "client", () -> {
			appendAggregate(aggregateQuery, "cursor");
			appendTryFinally("client", "cursor");
		});
	}

	/**
	 * Imports are rendered only after every statement has run and registered what it needs, so the
	 * header comes last in call order but first in the output.
	 */
	private String wrapInClient(CollectionInfo collectionInfo, String clientName, Runnable writeStatements) {
		addImport("pymongo.MongoClient");
		// The placeholder connection string is meant to be edited by the user.
		appendLine(clientName + " = MongoClient(\"mongodb://host:port/\")");
		appendLine("database = " + clientName + "[\"" + PythonValueFormatter.escape(collectionInfo.getDatabaseName()) + "\"]");
		appendLine("collection = database[\"" + PythonValueFormatter.escape(collectionInfo.getCollectionName()) + "\"]");
		newLine();

		// A bare "#" line separates setup from the query.
		appendRaw("#");
		newLine();
		if (writeStatements != null) { writeStatements.run(); }
		return requirementNote + importStatement() + getBody() + getFooter();
	}

	private void appendFind(FindQuery findQuery, String cursorName) {
		// Skip and limit are passed only when positive, so 0 means unset.
		boolean
			hasProjection = findQuery.hasProjection(),
			hasSort = findQuery.hasSort(),
			hasSkip = findQuery.getSkip() > 0,
			hasLimit = findQuery.getLimit() > 0,
			hasAllowDiskUse = findQuery.isAllowDiskUse(),
            hasCollation = findQuery.getCollation() != null,
            hasHint = findQuery.getHint().isPresent();

        // Each variable block reports whether it already ended on a new line; a later block
        // replaces that value.
        boolean variableExists = appendVariable("query", findQuery.getQuery());

        if (hasProjection) {
            variableExists = appendVariable("projection", findQuery.getProjection());
        }

        if (hasSort) {
        	// Sort is written in sort mode so the directions come out as integers.
        	append("sort = ");
			appendWithMode(findQuery.getSort(), OutputMode.SORT_CLAUSE);
			append("\n");
			// The sort and hint blocks end with a plain "\n", so a blank line is still needed
			// before the find call.
			variableExists = false;
		}

        if (hasCollation) {
            variableExists = appendVariable("collation", MongoUtils.collationToDocument(findQuery.getCollation()));
        }

        if (hasHint) {
            BsonValue hint = findQuery.getHint().get();
            append("hint = ");
            // A hint is either an index name string or a key document; other types leave "hint = "
            // with no value.
            if (hint instanceof BsonString) {
                appendValue(((BsonString) hint).getValue());
            }
			else if(hint instanceof BsonDocument) {
				appendWithMode(MongoUtils.toDocument((BsonDocument) hint), OutputMode.SORT_CLAUSE);
			}

            append("\n");
            variableExists = false;
		}

		if(!variableExists) {
			newLine();
		}

        String subsequentParams =
            (hasProjection ? ", projection = projection" : "") +
            (hasSort ? ", sort = sort" : "") +
            (hasSkip ? ", skip = " + findQuery.getSkip() : "") +
                (hasLimit ? ", limit = " + findQuery.getLimit() : "") +
            (hasAllowDiskUse ? ", allow_disk_use = " + StringUtils.capitalize(Boolean.toString(findQuery.isAllowDiskUse())) : "") +
            (hasCollation ? ", collation = collation" : "") +
            (hasHint ? ", hint = hint" : "");

		appendLine(cursorName + " = collection.find(query" + subsequentParams + ")");
	}

	/**
	 * Writes the pipeline as a list, then calls aggregate with only the options that are set.
	 */
	private void appendAggregate(AggregateQuery aggregateQuery, String cursorName) {
		append("pipeline = [");
		indent();
		newLine();
		boolean first = true;
		for (Document part : (List<Document>) aggregateQuery.getPipeline()) {
			// Separators go before every stage except the first, so no trailing comma is written.
			if (!first) {
				append(", ");
				newLine();
			}

			appendStage(part);
			first = false;
		}
		dedent();
		newLine();
		appendLine("]");
		newLine();

		append(cursorName + " = collection.aggregate(");
		indent(); newLine();
		append("pipeline");

		AggregationOptions options = aggregateQuery.getOptions();

		if (options.getBatchSize() != null) {
			appendLine(", ");
			append("batchSize = ");
			append(Integer.toString(options.getBatchSize()));
		}

		if (options.getAllowDiskUse() != null) {
			appendLine(", ");
			append("allowDiskUse = ");
			append(pythonBool(options.getAllowDiskUse()));
		}

		// Only positive time limits are written; the value is cut to int milliseconds.
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			appendLine(", ");
			append("maxTimeMS = ");
			append(Integer.toString((int) options.getMaxTime(TimeUnit.MILLISECONDS)));
		}

		if (options.getBypassDocumentValidation() != null) {
			appendLine(", ");
			append("bypassDocumentValidation = ");
			append(pythonBool(options.getBypassDocumentValidation()));
		}

		if (options.getCollation() != null) {
			addImport("pymongo.collation.Collation");
			appendLine(", ");
			append("collation = ");
			appendCollation(options.getCollation());
		}

		if (aggregateQuery.getHint() != null) {
			appendLine(", ");
			append("hint = ");
			BsonValue hint = aggregateQuery.getHint();
			if (hint instanceof BsonString) {
				appendValue(((BsonString) hint).getValue());
			} else if (hint instanceof BsonDocument) {
				appendValue(MongoUtils.toDocument((BsonDocument) hint));
			}
		}

		dedent();
		newLine();
		appendLine(")");
	}

	/**
	 * Adds only the collation fields that are set; locale is always written.
	 */
	private void appendCollation(Collation collation) {
		append("Collation(");
		indent();
		newLine();
		append("locale = \"" + collation.getLocale() + "\"");

		if (collation.getStrength() != null) {
			appendLine(", ");
			append("strength = ");
			addImport("pymongo.collation.CollationStrength");
			append(strengthName(collation.getStrength()));
		}

		if (collation.getCaseLevel() != null) {
			appendLine(", ");
			append("caseLevel = ");
			append(pythonBool(collation.getCaseLevel()));
		}

		if (collation.getCaseFirst() != null) {
			appendLine(", ");
			append("caseFirst = ");
			addImport("pymongo.collation.CollationCaseFirst");
			append(caseFirstName(collation.getCaseFirst()));
		}

		if (collation.getNumericOrdering() != null) {
			appendLine(", ");
			append("numericOrdering = ");
			append(pythonBool(collation.getNumericOrdering()));
		}

		if (collation.getAlternate() != null) {
			appendLine(", ");
			append("alternate = ");
			addImport("pymongo.collation.CollationAlternate");
			append(alternateName(collation.getAlternate()));
		}

		if (collation.getMaxVariable() != null) {
			appendLine(", ");
			append("maxVariable = ");
			addImport("pymongo.collation.CollationMaxVariable");
			append(maxVariableName(collation.getMaxVariable()));
		}

		if (collation.getBackwards() != null) {
			appendLine(", ");
			append("backwards = ");
			append(pythonBool(collation.getBackwards()));
		}

		if (collation.getNormalization() != null) {
			appendLine(", ");
			append("normalization = ");
			append(pythonBool(collation.getNormalization()));
		}

		dedent();
		newLine();
		append(")");
	}

	/**
	 * Maps the enum to the matching pymongo constant; unknown values fall back to the Java name.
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
	 * Closes the client in finally, so it runs even if iterating the cursor raises.
	 */
	private void appendTryFinally(String clientName, String cursorName) {
		append("try:"); indent(); newLine();
			append("for doc in " + cursorName + ":"); indent(); newLine();
				append("print(doc)");
			dedent(); dedent();
			newLine();
		append("finally:"); indent(); newLine();
			append(clientName + ".close()"); dedent(); newLine();
	}

	private void appendStage(Document stage) {
		// A $sort stage is wrapped in SON, which keeps key order, because the order of sort keys
		// matters and a plain dict literal might not keep it.
		if (stage.containsKey("$sort")) {
			append("{"); indent(); newLine();
				appendValue("$sort"); addImport("bson.son.SON"); append(": SON("); appendWithMode(stage.get("$sort"), OutputMode.SORT_CLAUSE); append(")"); dedent(); newLine();
			append("}");
        }
		else {
			appendValue(stage);
		}
	}

    private String pythonBool(boolean value) {
        return value ? "True" : "False";
    }

    /**
     * Declares an empty dict and then assigns each key on its own line; returns true only if the
     * output ended at a greater depth and a new line was added.
     */
    private boolean appendVariable(String name, Document document) {
        boolean variableExists = false;
        append(String.format("%s = {}%n", name));
        if (document != null) {
            // If the depth grew after writing, the value spanned several lines and needs a closing
            // new line.
            int depth = getDepth();
            document.forEach((key, value) -> {
                append(String.format("%s[\"%s\"] = ", name, key));
                int valueDepth = getDepth();
                appendValue(value);
                if(getDepth() > valueDepth) {
                    newLine();
                }

                append("\n");
            });

            if(getDepth() > depth) {
                newLine();
				variableExists = true;
            }
        }

        return variableExists;
    }

    private String importStatement() {
    	// Turns "a.b.C" into "from a.b import C"; a name without dots would give an empty package.
    	return formatImports((fullName) -> {
    		String[] parts = fullName.split("\\.");
    		String packageName = String.join(".", Arrays.copyOf(parts, parts.length - 1));
    		String className = parts[parts.length - 1];

    		return String.format("from %s import %s", packageName, className);
		});
	}
}
