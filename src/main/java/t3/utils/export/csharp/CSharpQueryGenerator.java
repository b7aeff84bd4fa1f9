/*
 * Generates a complete C# console program that runs a find or an aggregate query with the MongoDB
 * .NET driver. Both entry points hand a body writer to wrapProgram, which emits the namespace, the
 * class, the client, database and collection setup, and a synchronous Main that waits on the async
 * one. The body writers declare variables for the filter, projection, sort, collation and hint
 * before the options object that refers to them, then a cursor loop that prints each result as
 * JSON. Output text, indentation and the set of using directives are inherited state that fills up
 * as the write calls run.
 */
package t3.utils.export.csharp;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.AppFeature;
import app.utils.MongoUtils;
import t3.utils.querycode.QueryCodeGenerator;
import t3.utils.indent.ExportContext;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;

public class CSharpQueryGenerator extends QueryCodeGenerator {
    /**
     * Prepended to every generated program, ahead of the using directives.
     */
    private static final String HEADER = "// Requires official C# and .NET MongoDB Driver 2.5+\n";

    @Override
    public String getName() {
        return "C#";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.QUERY_CODE_GENERATION_CSHARP;
    }

    /**
     * Values are formatted through BsonWriter, so nested values come out as C# Bson constructor
     * expressions.
     */
    @Override
    protected FormatterContext createFormatter(ExportContext context) {
        return new BsonWriter(context);
    }

    @Override
    protected String generateFind(FindQuery query) {
        return wrapProgram(query, () -> writeFind(query));
    }

    @Override
    protected String generateAggregate(AggregateQuery query) {
        return wrapProgram(query, () -> writeAggregate(query));
    }

    /**
     * Blocks are closed in reverse order of opening: the async _Main block before Main is written,
     * then the class and the namespace at the end. This keeps the braces and the indentation
     * balanced. Database and collection names go through BsonWriter.escape because they land
     * inside C# string literals. A null runner yields a program with only the setup lines.
     */
    private String wrapProgram(CollectionInfo location, Runnable programRunner) {
        writeBlockOpen("namespace MongoDBQuery");
        writeBlockOpen("class Program");
        addImport("System.Threading.Tasks");
        writeBlockOpen("static async Task _Main()");
        addImport("MongoDB.Bson");
        addImport("MongoDB.Driver");
        flushLine();
        writeLine("IMongoClient client = new MongoClient(\"mongodb://host:port/\");");
        writeLine(
                "IMongoDatabase database = client.GetDatabase(\"" + BsonWriter.escape(location.getDatabaseName()) +
                        "\");");
        writeLine(
                "IMongoCollection<BsonDocument> collection = database.GetCollection<BsonDocument>(\"" +
                        BsonWriter.escape(location.getCollectionName()) + "\");");
        flushLine();
        writeComment("//");
        flushLine();
        if (programRunner != null) {
            programRunner.run();
        }
        writeBlockClose();
        flushLine();
        flushLine();

        writeBlockOpen("static void Main(string[] args)");
        write("_Main().Wait();");
        writeBlockClose();

        writeBlockClose(); // class
        writeBlockClose(); // namespace

        // Java evaluates this left to right, but usingDirectives still runs only after the whole
        // body has been generated. By then every addImport call, including those made by the value
        // writers, is already recorded.
        return HEADER + usingDirectives() + takeOutput() + getNewline();
    }

    /**
     * Each optional part becomes a BsonDocument variable first, then a FindOptions initializer
     * that refers to those variables, and finally FindAsync, with options passed only when some
     * part is present.
     */
    private void writeFind(FindQuery query) {
        boolean projection = query.hasProjection();
        boolean sort = query.hasSort();
        // Skip and limit count only when positive, so zero leaves them out. With skip 10 and
        // nothing else, useOptions is still true and the options block holds just Skip = 10.
        boolean skip = query.getSkip() > 0;
        boolean limit = query.getLimit() > 0;
        boolean diskUse = query.isAllowDiskUse();
        boolean collation = query.getCollation() != null;
        boolean hint = query.getHint().isPresent();
        boolean useOptions = projection || sort || skip || limit || diskUse || collation || hint;

        // Each later document overwrites filtersEmpty, so only the last part written decides
        // whether a blank line is still owed before the options block.
        boolean filtersEmpty = writeFilterDocument("filter", query.getFilter());

        if (projection) {
            filtersEmpty = writeFilterDocument("projection", query.getProjection());
        }

        if (sort) {
            filtersEmpty = writeFilterDocument("sort", query.getSort());
        }

        if (collation) {
            filtersEmpty =
                    writeFilterDocument("collation", MongoUtils.collationToDocument(query.getCollation()));
        }

        if (hint) {
            BsonValue hintValue = query.getHint().get();
            // A string hint becomes a single BsonString declaration with no blank line after it,
            // hence filtersEmpty is set to true.
            if (hintValue instanceof BsonString) {
                writeLine(String.format("BsonString hint = new BsonString(\"%s\");",
                        ((BsonString) hintValue).getValue()));
                filtersEmpty = true;
            } else if (hintValue instanceof BsonDocument) {
                // A document hint is converted to a Document so it takes the same variable-writing
                // path as the filter and the sort.
                filtersEmpty =
                        writeFilterDocument("hint", MongoUtils.toDocument((BsonDocument) hintValue));
            }
        }

        if (filtersEmpty) {
            flushLine();
        }

        // Each selected part adds one property assignment. Joining with comma-newline leaves the
        // last one without a trailing comma, and the semicolon after the closing brace ends the
        // initializer statement.
        if (useOptions) {
            writeBlockOpen("var options = new FindOptions<BsonDocument>()");
            List<String> optionLines = new ArrayList<String>();
            if (projection) {
                optionLines.add("Projection = projection");
            }
            if (sort) {
                optionLines.add("Sort = sort");
            }
            if (skip) {
                optionLines.add(String.format("Skip = %d", query.getSkip()));
            }
            if (limit) {
                optionLines.add(String.format("Limit = %d", query.getLimit()));
            }
            if (diskUse) {
                optionLines.add("AllowDiskUse = true");
            }
            // The collation was declared above as a BsonDocument variable, so the generated code
            // rebuilds a driver Collation from it here.
            if (collation) {
                addImport("MongoDB.Driver");
                optionLines.add("Collation = Collation.FromBsonDocument(collation)");
            }
            if (hint) {
                optionLines.add("Hint = hint");
            }
            write(String.join(",\n", optionLines));
            writeBlockClose();
            write(";\n");
            flushLine();
        }

        // The cursor loop reads batches with MoveNextAsync and prints each document; its three
        // blocks are closed innermost first.
        writeBlockOpen(
                "using (var cursor = await collection.FindAsync(filter" + (useOptions ? ", options" : "") + "))");
        writeBlockOpen("while (await cursor.MoveNextAsync())");
        writeLine("var batch = cursor.Current;");
        writeBlockOpen("foreach (BsonDocument document in batch)");
        addImport("System");
        write("Console.WriteLine(document.ToJson());");
        writeBlockClose(); // foreach
        writeBlockClose(); // while
        writeBlockClose(); // using
    }

    /**
     * The hint variable is declared before the options because writeAggregateOptions emits Hint =
     * hint, which refers to it.
     */
    private void writeAggregate(AggregateQuery query) {
        if (query.getHint() != null) {
            BsonValue hint = query.getHint();
            if (hint instanceof BsonString) {
                writeLine(String.format("BsonString hint = new BsonString(\"%s\");",
                        ((BsonString) hint).getValue()));
            } else if (hint instanceof BsonDocument) {
                writeFilterDocument("hint", MongoUtils.toDocument((BsonDocument) hint));
            }
        }

        // The options expression is written inline as the right-hand side of a var declaration,
        // and its closing brace stays on the current line so the semicolon follows it.
        write("var options = ");
        writeAggregateOptions(query);
        writeLine(";");
        flushLine();

        // Stages become elements of a BsonDocument array initializer, and isFirst puts a comma
        // line before every stage but the first. An empty pipeline yields an empty initializer.
        boolean isFirst = true;
        writeBlockOpen("PipelineDefinition<BsonDocument, BsonDocument> pipeline = new BsonDocument[]");
        for (Document stage : query.getPipeline()) {
            if (!isFirst) {
                writeLine(", ");
            }
            isFirst = false;
            writeDocument(stage);
        }
        writeBlockClose();
        write(";");
        flushLine();
        flushLine();

        writeBlockOpen("using (var cursor = await collection.AggregateAsync(pipeline, options))");
        writeBlockOpen("while (await cursor.MoveNextAsync())");
        writeLine("var batch = cursor.Current;");
        writeBlockOpen("foreach (BsonDocument document in batch)");
        addImport("System");
        write("Console.WriteLine(document.ToJson());");
        writeBlockClose(); // foreach
        writeBlockClose(); // while
        writeBlockClose(); // using
    }

    /**
     * Only options that are set get written: null values are skipped, and the max time only when
     * it is above zero milliseconds. The first flag decides whether a comma line separates a
     * property from the previous one. A batch size of 100 with allowDiskUse true gives BatchSize =
     * 100, then AllowDiskUse = true on the next line.
     */
    private void writeAggregateOptions(AggregateQuery query) {
        AggregationOptions options = query.getOptions();

        write("new AggregateOptions() {");
        increaseIndent();
        flushLine();

        boolean first = true;
        if (options.getBatchSize() != null) {
            if (!first) {
                writeLine(", ");
            }
            first = false;
            write("BatchSize = " + Integer.toString(options.getBatchSize()));
        }

        if (options.getAllowDiskUse() != null) {
            if (!first) {
                writeLine(", ");
            }
            first = false;
            write("AllowDiskUse = " + Boolean.toString(options.getAllowDiskUse()));
        }

        if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
            if (!first) {
                writeLine(", ");
            }
            first = false;
            // Max time is read in milliseconds, so 5 seconds becomes
            // TimeSpan.FromMilliseconds(5000).
            write("MaxTime = TimeSpan.FromMilliseconds(" + options.getMaxTime(TimeUnit.MILLISECONDS) + ")");
        }

        if (options.getBypassDocumentValidation() != null) {
            if (!first) {
                writeLine(", ");
            }
            first = false;
            write("BypassDocumentValidation = " +
                    Boolean.toString(options.getBypassDocumentValidation()));
        }

        if (options.getCollation() != null) {
            if (!first) {
                writeLine(", ");
            }
            first = false;
            write("Collation = ");
            writeCollation(options.getCollation());
        }

        if (query.getHint() != null) {
            if (!first) {
                writeLine(", ");
            }
            write("Hint = hint");
        }

        // This pairs with the increaseIndent above before the closing brace is written.
        outdent();
        flushLine();
        write("}");
    }

    /**
     * Builds a C# Collation constructor call: the locale is the first positional argument, and
     * every non-null field follows as a named argument on its own comma line. Locale fr with
     * secondary strength gives new Collation("fr", strength: CollationStrength.Secondary), spread
     * over several lines.
     */
    private void writeCollation(Collation collation) {
        write("new Collation(");
        increaseIndent();
        flushLine();
        write("\"" + collation.getLocale() + "\"");
        if (collation.getStrength() != null) {
            writeLine(", ");
            write("strength: ");
            write(strengthName(collation.getStrength()));
        }
        if (collation.getCaseLevel() != null) {
            writeLine(", ");
            write("caseLevel: ");
            write(Boolean.toString(collation.getCaseLevel()));
        }
        if (collation.getCaseFirst() != null) {
            writeLine(", ");
            write("caseFirst: ");
            write(caseFirstName(collation.getCaseFirst()));
        }
        if (collation.getNumericOrdering() != null) {
            writeLine(", ");
            write("numericOrdering: ");
            write(Boolean.toString(collation.getNumericOrdering()));
        }
        if (collation.getAlternate() != null) {
            writeLine(", ");
            write("alternate: ");
            write(alternateName(collation.getAlternate()));
        }
        if (collation.getMaxVariable() != null) {
            writeLine(", ");
            write("maxVariable: ");
            write(maxVariableName(collation.getMaxVariable()));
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
        outdent();
        flushLine();
        write(")");
    }

    /**
     * Maps the Java enum constant to a C# member name; a constant not listed falls back to its
     * Java name, unchanged, after the prefix.
     */
    private String caseFirstName(CollationCaseFirst caseFirst) {
        StringBuilder builder = new StringBuilder();
        builder.append("CollationCaseFirst.");
        switch (caseFirst) {
            case OFF:
                builder.append("Off");
                break;
            case LOWER:
                builder.append("Lower");
                break;
            case UPPER:
                builder.append("Upper");
                break;
            default:
                builder.append(caseFirst.name());
        }
        return builder.toString();
    }

    /**
     * Uses the same scheme as caseFirstName: PRIMARY becomes CollationStrength.Primary, with the
     * Java name as the fallback.
     */
    private String strengthName(CollationStrength strength) {
        StringBuilder builder = new StringBuilder();
        builder.append("CollationStrength.");
        switch (strength) {
            case PRIMARY:
                builder.append("Primary");
                break;
            case SECONDARY:
                builder.append("Secondary");
                break;
            case TERTIARY:
                builder.append("Tertiary");
                break;
            case QUATERNARY:
                builder.append("Quaternary");
                break;
            case IDENTICAL:
                builder.append("Identical");
                break;
            default:
                builder.append(strength.name());
        }
        return builder.toString();
    }

    /**
     * NON_IGNORABLE maps to CollationAlternate.NonIgnorable; other constants keep their Java name
     * after the prefix.
     */
    private String alternateName(CollationAlternate alternate) {
        StringBuilder builder = new StringBuilder();
        builder.append("CollationAlternate.");
        switch (alternate) {
            case NON_IGNORABLE:
                builder.append("NonIgnorable");
                break;
            case SHIFTED:
                builder.append("Shifted");
                break;
            default:
                builder.append(alternate.name());
        }
        return builder.toString();
    }

    /**
     * PUNCT maps to the full word Punctuation, so the two names differ by more than casing.
     */
    private String maxVariableName(CollationMaxVariable maxVariable) {
        StringBuilder builder = new StringBuilder();
        builder.append("CollationMaxVariable.");
        switch (maxVariable) {
            case PUNCT:
                builder.append("Punctuation");
                break;
            case SPACE:
                builder.append("Space");
                break;
            default:
                builder.append(maxVariable.name());
        }
        return builder.toString();
    }

    /**
     * Picks a C# form by size. An empty document gives new BsonDocument(), one entry uses the
     * two-argument constructor, and several entries use a collection initializer with one { key,
     * value } pair per line. A one-condition $match stage thus becomes new BsonDocument("$match",
     * ...). Values go through writeObject and so through the BsonWriter value writers.
     */
    void writeDocument(Document document) {
        if (document.isEmpty()) {
            write("new BsonDocument()");
        } else if (document.size() == 1) {
            Map.Entry<String, Object> entry = document.entrySet().iterator().next();
            write("new BsonDocument(\"" + entry.getKey() + "\", ");
            writeObject(entry.getValue());
            write(")");
        } else {
            writeLine("new BsonDocument");
            write("{");
            increaseIndent();
            flushLine();
            boolean first = true;
            for (Map.Entry<String, Object> entry : document.entrySet()) {
                if (!first) {
                    write(", ");
                    flushLine();
                }
                write("{ ");
                write("\"" + entry.getKey() + "\", ");
                writeObject(entry.getValue());
                write(" }");
                first = false;
            }
            outdent();
            flushLine();
            write("}");
        }
    }

    // Returns true when no blank line has been written after the document yet.
    private boolean writeFilterDocument(String filterName, Document filterDoc) {
        // Declares an empty BsonDocument variable, then writes one Add statement per entry; a null
        // document leaves just the declaration and returns true.
        boolean empty = true;

        addImport("MongoDB.Bson");

        write(String.format("BsonDocument %s = new BsonDocument();%n", filterName));

        if (filterDoc != null) {
            int start = getLineCount();

            filterDoc.forEach((key, value) -> {
                write(String.format("%s.Add(\"%s\", ", filterName, key));
                int start2 = getLineCount();
                writeObject(value);
                // A multi-line value gets its closing parenthesis on a fresh line.
                if (getLineCount() > start2) {
                    flushLine();
                }
                write(");\n");
            });

            // If the entries advanced the line count, a blank line is flushed and the method
            // returns false; if they wrote no lines, it returns true.
            if (getLineCount() > start) {
                flushLine();
                empty = false;
            }
        }

        return empty;
    }

    /**
     * Writes the header line, puts the opening brace on its own line and raises the indentation
     * for the body. Every call needs a matching writeBlockClose.
     */
    private void writeBlockOpen(String line) {
        write(line);
        flushLine();
        write("{");
        increaseIndent();
        flushLine();
    }

    private void writeBlockClose() {
        outdent();
        flushLine();
        write("}");
    }

    /**
     * Renders each import collected through addImport as a using directive; joinImports decides
     * their order and the separators between them.
     */
    private String usingDirectives() {
        return joinImports((Function<String, String>) s -> String.format("using %s;", s));
    }

}
