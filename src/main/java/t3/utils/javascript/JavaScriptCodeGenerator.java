/*
 * Generates a Node.js script that connects with the MongoDB driver, runs a find or aggregate query
 * and prints each result document. Both entry points go through wrapInConnection, which writes the
 * connection prologue, runs the query-specific body, closes the callback and then puts the header
 * and require lines in front. The body writers append to the inherited output through write,
 * writeLine and flushLine, while the JsWriter serializers record needed driver classes with
 * addImport. writeRequires turns those recorded names into declarations, so it must run only after
 * the whole body is written.
 */
package t3.utils.javascript;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.AppFeature;
import app.utils.MongoUtils;
import app.utils.OutputMode;
import t3.utils.indent.ExportContext;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.QueryCodeGenerator;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;

public class JavaScriptCodeGenerator extends QueryCodeGenerator {

    /**
     * Put verbatim at the top of every generated script to state the driver version the code
     * targets.
     */
    private static final String HEADER_COMMENT = "// Requires official Node.js MongoDB Driver 3.0.0+\n";

    @Override
    public String getName() {
        return "JavaScript (Node.js)";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.QUERY_CODE_GENERATION_JAVASCRIPT;
    }

    @Override
    protected FormatterContext createFormatter(ExportContext context) {
        return new JsWriter(context);
    }

    @Override
    protected String generateFind(FindQuery query) {
        // The body declares a cursor variable and then iterates it, so the query writer must run
        // before writeForEach with the same cursor name.
        String connectBody = wrapInConnection(query, () -> {
            writeQuery(query, "cursor");
            writeForEach("cursor");
        });
        return connectBody;
    }

    @Override
    protected String generateAggregate(AggregateQuery query) {
        String connectBody = wrapInConnection(query, () -> {
            writeAggregate(query, "cursor");
            writeForEach("cursor");
        });
        return connectBody;
    }

    /**
     * Declares one var per query part that is present, then chains the matching driver calls onto
     * collection.find(query). Skip and limit count as present only when greater than zero, so 0
     * means the call is left out.
     */
    private void writeQuery(FindQuery query, String cursorName) {
        boolean hasProjection = query.hasProjection();
        boolean hasSort = query.hasSort();
        boolean hasSkip = query.getSkip() > 0;
        boolean hasLimit = query.getLimit() > 0;
        boolean hasAllowDiskUse = query.isAllowDiskUse();
        boolean hasCollation = query.getCollation() != null;
        boolean hasHint = query.getHint().isPresent();

        // blankLineWritten records whether the last declaration already ended with a blank line;
        // each later declaration overwrites it, so only the last one decides.
        boolean blankLineWritten = writeVarAssignment("query", query.getFilter(), OutputMode.NONE);
        if (hasProjection) {
            blankLineWritten = writeVarAssignment("projection", query.getProjection(), OutputMode.NONE);
        }
        if (hasSort) {
            blankLineWritten = writeVarAssignment("sort", query.getSort(), OutputMode.SORT_CLAUSE);
        }
        if (hasSkip) {
            writeLine(String.format("var skip = %d;", query.getSkip()));
            blankLineWritten = false;
        }
        if (hasLimit) {
            writeLine(String.format("var limit = %d;", query.getLimit()));
            blankLineWritten = false;
        }
        if (hasCollation) {
            blankLineWritten = writeVarAssignment("collation", MongoUtils.collationToDocument(query.getCollation()), OutputMode.NONE);
        }
        if (hasHint) {
            BsonValue hint = query.getHint().get();
            if (hint instanceof BsonString) {
                // A string hint is written as a quoted index name, and a document hint becomes an
                // object literal through writeVarAssignment.
                writeLine(String.format("var hint = \"%s\";", ((BsonString) hint).getValue()));
                blankLineWritten = false;
            } else if (hint instanceof BsonDocument) {
                blankLineWritten = writeVarAssignment("hint", MongoUtils.toDocument((BsonDocument) hint), OutputMode.NONE);
            }
        }

        // Adds the separating line before the find call only when the last declaration did not
        // already leave one.
        if (!blankLineWritten) {
            flushLine();
        }
        // The calls are chained in the same order as the declarations above, and each one refers
        // to a var declared under the same flag.
        write(String.format("var %s = collection.find(query)", cursorName));
        if (hasProjection) {
            write(".project(projection)");
        }
        if (hasSort) {
            write(".sort(sort)");
        }
        if (hasSkip) {
            write(".skip(skip)");
        }
        if (hasLimit) {
            write(".limit(limit)");
        }
        if (hasAllowDiskUse) {
            write(".allowDiskUse(true)");
        }
        if (hasCollation) {
            write(".collation(collation)");
        }
        if (hasHint) {
            write(".hint(hint)");
        }
        writeLine(";");
        flushLine();
    }

    private String wrapInConnection(CollectionInfo query, Runnable runnable) {
        // The quoted "mongodb" import becomes `var mongodb = require("mongodb");`, which the
        // mongodb.X lines for the other recorded imports depend on.
        addImport("\"mongodb\"");
        writeLine("var client = mongodb.MongoClient;");
        writeLine("var url = \"mongodb://host:port/\";");
        flushLine();

        write("client.connect(url, function (err, client) ");
        openBlock();
        flushLine();
        // Database and collection names are escaped because they sit inside double-quoted
        // JavaScript strings.
        writeLine("var db = client.db(\"" + JsWriter.escape(query.getDatabaseName()) + "\");");
        writeLine("var collection = db.collection(\"" + JsWriter.escape(query.getCollectionName()) + "\");");
        flushLine();

        // A null body still yields a complete, closed connect block.
        if (runnable != null) {
            runnable.run();
        }

        flushLine();
        writeComment("//");
        closeBlock();
        writeLine(");");

        // The require lines are built here, after the body has recorded its imports. The result
        // joins the header, the requires, a newline and the body, in that order.
        return JavaScriptCodeGenerator.HEADER_COMMENT + this.writeRequires() + getNewline() + takeOutput();
    }

    /**
     * Emits an options object, a pipeline array with one object per stage, and an aggregate call
     * that assigns the cursor.
     */
    private void writeAggregate(AggregateQuery query, String cursorName) {
        write("var options = ");
        writeAggregateOptions(query);
        flushLine();

        write("var pipeline = [");
        increaseIndent();
        flushLine();
        boolean firstStage = true;
        for (Document stage : query.getPipeline()) {
            // A comma and newline go before every stage except the first, so three stages get two
            // separators and no trailing comma.
            if (!firstStage) {
                write(", ");
                flushLine();
            }
            firstStage = false;
            writeObject(stage);
        }
        // Indent is reduced before the flush so the closing bracket lines up with the var line.
        outdent();
        flushLine();
        writeLine("];");
        flushLine();

        writeLine(String.format("var %s = collection.aggregate(pipeline, options);", cursorName));
        flushLine();
    }

    /**
     * Writes only the options that are set, as a braced object, with first tracking whether a
     * separator is needed. With batch size 100 and allowDiskUse true, the output holds cursor:
     * {batchSize: 100}, a comma line, then allowDiskUse: true.
     */
    private void writeAggregateOptions(AggregateQuery query) {
        AggregationOptions options = query.getOptions();
        boolean first = true;
        openBlock();
        if (options.getBatchSize() != null) {
            first = false;
            write("cursor: ");
            openBlock();
            write("batchSize: " + Integer.toString(options.getBatchSize()));
            closeBlock();
        }
        if (options.getAllowDiskUse() != null) {
            if (!first) {
                writeLine(", ");
            }
            first = false;
            write("allowDiskUse: " + Boolean.toString(options.getAllowDiskUse()));
        }
        // Max time counts only when it is positive, so zero adds no maxTimeMS entry.
        if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
            if (!first) {
                writeLine(", ");
            }
            first = false;
            write("maxTimeMS: " + options.getMaxTime(TimeUnit.MILLISECONDS));
        }
        if (options.getBypassDocumentValidation() != null) {
            if (!first) {
                writeLine(", ");
            }
            first = false;
            write("bypassDocumentValidation: " + Boolean.toString(options.getBypassDocumentValidation()));
        }
        if (options.getCollation() != null) {
            if (!first) {
                writeLine(", ");
            }
            first = false;
            write("collation: ");
            writeCollation(options.getCollation());
        }
        // Here the hint is read directly and checked against null, while the find path reads it as
        // an Optional.
        if (query.getHint() != null) {
            if (!first) {
                writeLine(", ");
            }
            first = false;
            BsonValue hint = query.getHint();
            if (hint instanceof BsonString) {
                write(String.format("hint: \"%s\"", ((BsonString) hint).getValue()));
            } else if (hint instanceof BsonDocument) {
                write("hint: ");
                Document hintDoc = MongoUtils.toDocument((BsonDocument) hint);
                openBlock();
                boolean elemFirst = true;
                // Hint keys are written in quotes and each value goes through writeObject, with a
                // comma line between entries.
                for (Map.Entry<String, Object> hintElem : hintDoc.entrySet()) {
                    if (!elemFirst) {
                        write(", ");
                        flushLine();
                    }
                    elemFirst = false;
                    write(String.format("\"%s\"", hintElem.getKey()));
                    write(": ");
                    writeObject(hintElem.getValue());
                }
                closeBlock();
            }
        }
        closeBlock();
        writeLine(";");
    }

    /**
     * Emits cursor.forEach with two callbacks: one that logs each document and one that closes the
     * client once iteration is over.
     */
    private void writeForEach(String cursorName) {
        write(String.format("%s.forEach(", cursorName));
        increaseIndent();
        flushLine();
        write("function(doc) ");
        openBlock();
        write("console.log(doc);");
        closeBlock();
        write(", ");
        flushLine();
        write("function(err) ");
        openBlock();
        write("client.close();");
        closeBlock();
        outdent();
        write("\n);");
        flushLine();
    }

    /**
     * The locale is always written. Each other field appears only when set, after a comma line:
     * strength as its integer form, and the enum fields as quoted string values.
     */
    private void writeCollation(Collation collation) {
        openBlock();
        write("locale: \"" + collation.getLocale() + "\"");
        if (collation.getStrength() != null) {
            writeLine(", ");
            write("strength: ");
            write(Integer.toString(collation.getStrength().getIntRepresentation()));
        }
        if (collation.getCaseLevel() != null) {
            writeLine(", ");
            write("caseLevel: ");
            write(Boolean.toString(collation.getCaseLevel()));
        }
        if (collation.getCaseFirst() != null) {
            writeLine(", ");
            write("caseFirst: ");
            write(quote(collation.getCaseFirst().getValue()));
        }
        if (collation.getNumericOrdering() != null) {
            writeLine(", ");
            write("numericOrdering: ");
            write(Boolean.toString(collation.getNumericOrdering()));
        }
        if (collation.getAlternate() != null) {
            writeLine(", ");
            write("alternate: ");
            write(quote(collation.getAlternate().getValue()));
        }
        if (collation.getMaxVariable() != null) {
            writeLine(", ");
            write("maxVariable: ");
            write(quote(collation.getMaxVariable().getValue()));
        }
        if (collation.getBackwards() != null) {
            writeLine(", ");
            write("backwards: ");
            write(Boolean.toString(collation.getBackwards()));
        }
        if (collation.getNormalization() != null) {
            writeLine(", ");
            write("normalization: ");
            write(Boolean.toString(collation.getNormalization()));
        }
        closeBlock();
    }

    /**
     * Escapes the text for a double-quoted JavaScript string and adds the surrounding quotes.
     */
    private String quote(String value) {
        return "\"" + JsWriter.escape(value) + "\"";
    }

    // Returns true when the value spanned several lines; a blank line then already follows it
    private boolean writeVarAssignment(String varName, Document doc, OutputMode outputMode) {
        // The line count before and after the value shows whether it spanned several lines; a
        // single-line value such as "var query = {};" gets no extra blank line.
        int linesBefore = getLineCount();
        write(String.format("var %s = ", varName));
        // A null document is written as an empty object {}.
        if (doc != null) {
            writeWith(doc, outputMode);
        } else {
            write("{}");
        }
        boolean multiLine = getLineCount() > linesBefore;
        write(";\n");
        if (multiLine) {
            flushLine();
        }
        return multiLine;
    }

    /**
     * Paired with closeBlock: each opens a brace with one more indent level, and the other
     * outdents and closes it, so the indent returns to where it started.
     */
    private void openBlock() {
        write("{");
        increaseIndent();
        flushLine();
    }

    private void closeBlock() {
        outdent();
        flushLine();
        write("}");
    }

    /**
     * Quoted names are modules: "\"moment\"" becomes var moment = require("moment");. Bare names
     * are driver classes: "Long" becomes var Long = mongodb.Long;.
     */
    private String writeRequires() {
        return joinImports((Function<String, String>) name -> (name.startsWith("\"") && name.endsWith("\""))
                ? String.format("var %s = require(%s);", name.substring(1, name.length() - 1), name)
                : String.format("var %s = mongodb.%s;", name, name));
    }
}
