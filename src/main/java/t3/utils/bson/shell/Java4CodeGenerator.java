package t3.utils.bson.shell;

import com.mongodb.AggregationOptions;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.AppFeature;
import app.utils.MongoUtils;
import t3.utils.indent.ExportContext;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.querycode.BaseGenerator;

/**
 * Builds a Java program for the 4.x driver API (MongoClients, lambdas) that runs a find or
 * aggregate query and prints each document. Values are written by {@link JavaSourceWriter}.
 */
public class Java4CodeGenerator extends BaseGenerator {

    /**
     * Placed before the imports, so it is the program's first line.
     */
    private static final String driverHeader =
            "// Requires official Java MongoDB Driver 4.4+\n";

    /**
     * Set by createFormatter, which runs while the base class is initialised; so it has no
     * initialiser of its own, which would overwrite it.
     */
    private JavaSourceWriter sourceWriter;

    @Override
    public String getName() {
        return "Java (4.x driver API)";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.QUERY_CODE_GENERATION_JAVA_V4;
    }

    @Override
    protected FormatterContext createFormatter(ExportContext context) {
        sourceWriter = new JavaSourceWriter(context);
        return sourceWriter;
    }

    @Override
    protected String generateFind(FindQuery query) {
        return wrapProgram(query, () -> writeFindBody(query));
    }

    @Override
    protected String generateAggregate(AggregateQuery query) {
        return wrapProgram(query, () -> writeAggregateBody(query));
    }

    /**
     * The throws clause is known only after the body is written (a date value makes the program
     * throw ParseException), so a random placeholder marks its place and is replaced at the end.
     */
    private String wrapProgram(CollectionInfo collectionInfo, Runnable bodyWriter) {
        openBlock("public class " + DEFAULT_CLASS_NAME);
        flushLine();
        // A random UUID cannot plausibly occur in the body's text, which the replace below would
        // alter as well.
        String placeholder = UUID.randomUUID().toString();
        openBlock("public static void main(String[] args)" + placeholder);

        // Imports are only recorded here; importLines() places them at the top after the body has
        // added its own.
        addImport("com.mongodb.MongoException");
        addImport("com.mongodb.client.MongoClient");
        addImport("com.mongodb.client.MongoClients");
        addImport("com.mongodb.client.MongoCollection");
        addImport("com.mongodb.client.MongoDatabase");
        addImport("org.bson.Document");
        flushLine();

        openBlock("try (MongoClient client = MongoClients.create(\"mongodb://localhost:27017\"))");
        flushLine();
        writeLine("MongoDatabase database = client.getDatabase(" + sourceWriter.quote(collectionInfo.getDatabaseName()) + ");");
        writeLine("MongoCollection<Document> collection = database.getCollection(" + sourceWriter.quote(collectionInfo.getCollectionName()) + ");");

        flushLine();
        writeComment("//");
        flushLine();

        // With no body writer the try block stays empty but keeps its catch.
        if (bodyWriter != null)
            bodyWriter.run();

        // closes the try block, the catch block, main and the class
        closeBlock();
        openBlock(" catch (MongoException e)");
        write("// handle MongoDB exception");
        closeBlock();
        closeBlock();

        flushLine();
        closeBlock();

        String code = takeOutput();
        // Example: a recorded ParseException turns the placeholder into " throws ParseException".
        String throwsClause = String.join(", ", sourceWriter.getSimpleNames());
        // With no names the placeholder is simply removed, leaving main without a throws clause.
        code = code.replace(placeholder, throwsClause.isEmpty() ? "" : " throws " + throwsClause);

        return driverHeader + importLines() + getNewline() + code;
    }

    private void writeFindBody(FindQuery query) {
        boolean hasProjection = query.hasProjection();
        boolean hasSort = query.hasSort();
        // zero or less means not set
        boolean hasSkip = query.getSkip() > 0;
        boolean hasLimit = query.getLimit() > 0;
        boolean hasAllowDiskUse = query.isAllowDiskUse();
        boolean hasCollation = query.getCollation() != null;
        boolean hasHint = query.getHint().isPresent();

        // tells whether the last declaration already ended with a blank line
        boolean wroteDeclaration = writeDocumentDeclaration("query", query.getFilter());

        if (hasProjection) {
            wroteDeclaration = writeDocumentDeclaration("projection", query.getProjection());
        }

        if (hasSort) {
            wroteDeclaration = writeDocumentDeclaration("sort", query.getSort());
        }

        if (hasCollation) {
            wroteDeclaration = writeCollationDeclaration(query.getCollation());
        }

        // Keeps one blank line between the declarations and the find call when the last
        // declaration did not end with one.
        if (!wroteDeclaration) {
            flushLine();
        }

        write("collection.find(query)");
        // Two indent steps for the chained calls, undone by the two outdents after forEach.
        increaseIndent();
        increaseIndent();
        if (hasProjection) {
            flushLine();
            write(".projection(projection)");
        }
        if (hasSort) {
            flushLine();
            write(".sort(sort)");
        }
        if (hasSkip) {
            flushLine();
            write(".skip(" + query.getSkip() + ")");
        }
        if (hasLimit) {
            flushLine();
            write(".limit(" + query.getLimit() + ")");
        }
        if (hasAllowDiskUse) {
            flushLine();
            write(".allowDiskUse(true)");
        }
        if (hasCollation) {
            flushLine();
            write(".collation(collation)");
        }
        if (hasHint) {
            flushLine();
            writeHint(query.getHint().get());
        }
        flushLine();
        write(".forEach(document -> System.out.println(document));");
        outdent();
        outdent();
        flushLine();
    }

    private void writeAggregateBody(AggregateQuery query) {
        addImport("org.bson.conversions.Bson");
        addImport("java.util.Arrays");
        addImport("java.util.List");
        // Declared as List<? extends Bson>, so the Document stages fit the pipeline type.
        write("List<? extends Bson> pipeline = Arrays.asList(");
        increaseIndent();
        increaseIndent();
        flushLine();
        boolean first = true;
        for (Document stage : query.getPipeline()) {
            // one stage per argument, the separators go before every stage but the first
            if (!first) {
                write(", ");
                flushLine();
            }
            writeObject(stage);
            first = false;
        }
        outdent();
        outdent();
        flushLine();
        writeLine(");");
        flushLine();

        AggregationOptions options = query.getOptions();
        boolean hasCollation = options.getCollation() != null;
        // a declaration that did not end with a blank line gets one
        if (hasCollation && !writeCollationDeclaration(options.getCollation())) {
            flushLine();
        }

        write("collection.aggregate(pipeline)");
        increaseIndent();
        increaseIndent();

        // Only options that are set are chained; a null option writes nothing.
        if (options.getBatchSize() != null) {
            flushLine();
            write(".batchSize(" + options.getBatchSize() + ")");
        }
        if (options.getAllowDiskUse() != null) {
            flushLine();
            write(".allowDiskUse(" + options.getAllowDiskUse() + ")");
        }
        // zero means no time limit
        if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
            addImport("java.util.concurrent.TimeUnit");
            flushLine();
            write(".maxTime(" + options.getMaxTime(TimeUnit.MILLISECONDS) + ", TimeUnit.MILLISECONDS)");
        }
        if (options.getBypassDocumentValidation() != null) {
            flushLine();
            write(".bypassDocumentValidation(" + options.getBypassDocumentValidation() + ")");
        }
        if (hasCollation) {
            flushLine();
            write(".collation(collation)");
        }
        // Here the hint is a BsonValue or null, not an Optional as in find.
        if (query.getHint() != null) {
            flushLine();
            writeHint(query.getHint());
        }
        flushLine();
        write(".forEach(document -> System.out.println(document));");
        outdent();
        outdent();
        flushLine();
    }

    /**
     * An index name becomes hintString("name"), a key document hint(new Document(...)); other hint
     * types write nothing.
     */
    private void writeHint(BsonValue hint) {
        if (hint instanceof BsonString) {
            write(".hintString(" + sourceWriter.quote(((BsonString) hint).getValue()) + ")");
        } else if (hint instanceof BsonDocument) {
            write(".hint(");
            writeObject(MongoUtils.toDocument((BsonDocument) hint));
            write(")");
        }
    }

    /**
     * Declares an empty document and appends each field on its own statement. Returns true when the
     * declaration spanned lines and already ended with a blank line.
     */
    private boolean writeDocumentDeclaration(String varName, Document doc) {
        boolean wroteNewline = false;

        addImport("org.bson.Document");
        write(String.format("Document %s = new Document();%n", varName));

        if (doc != null) {
            // Line count before the fields, to tell afterwards whether they added lines.
            int offset = getLineCount();
            doc.forEach((key, value) -> {
                // Each field becomes its own statement, e.g. query.append("a", 1);
                write(String.format("%s.append(%s, ", varName, sourceWriter.quote(key)));
                int lines = getLineCount();
                writeObject(value);
                // a value that ran over several lines gets the closing parenthesis on its own line
                if (getLineCount() > lines) {
                    flushLine();
                }
                write(");\n");
            });

            // Only fields that added lines get the trailing blank line; a null document returns
            // false and leaves the blank line to the caller.
            if (getLineCount() > offset) {
                flushLine();
                wroteNewline = true;
            }
        }

        return wroteNewline;
    }
}
