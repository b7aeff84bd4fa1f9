/*
 * Generates a standalone Java program for the 3.x driver API that runs a find or aggregate query
 * and prints each result. generateFind and generateAggregate both call wrapProgram with a body
 * writer. wrapProgram writes the class, the main method and the client and collection lines, runs
 * the body, and closes the blocks. Writing goes into an inherited buffer, while imports and thrown
 * types are collected along the way, including by the value serializers through the formatter from
 * createFormatter. Only after the buffer is taken are the imports placed ahead of the code and the
 * throws clause filled in, so every addImport and addThrows must happen before that point.
 */
package t3.utils.codegen.java;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.AppFeature;
import t3.utils.querycode.BaseGenerator;
import t3.utils.codegen.bson.JavaValueFormatter;
import t3.utils.indent.ExportContext;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;

public class JavaDriverV3Generator extends BaseGenerator
{
    private static final String driverHeader =
            "// Requires official Java MongoDB Driver 3.6+\n";

    @Override
    public String getName() {
        return "Java (3.x driver API)";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.QUERY_CODE_GENERATION_JAVA_V3;
    }

    @Override
    protected FormatterContext createFormatter(ExportContext fmtctx)
    {
        // The serializers in this package call this registry to register imports and thrown types
        // and to quote strings.
        ValueWriterRegistry translator = new ValueWriterRegistry(fmtctx);
        return translator;
    }

    @Override
    protected String generateFind(FindQuery query) {
        return wrapProgram(query, ()-> writeFindBody(query));
    }

    @Override
    protected String generateAggregate(AggregateQuery query) {
        return wrapProgram(query, ()-> writeAggregateBody(query));
    }

    /**
     * The result is the header, then the import lines, then a newline, then the code. The imports
     * can be printed first even though they are collected while the body is written, because the
     * code is held as text until the end.
     */
    private String wrapProgram(CollectionInfo collInfo, Runnable bodyWriter)
    {
        openBlock("public class Program");
        flushLine();
        // Write a placeholder throws clause on the "main" method and replace it later
        String placeholder = UUID.randomUUID().toString();
        openBlock("public static void main(String[] args)" + placeholder);

        addImport("com.mongodb.MongoClient");
        addImport("com.mongodb.MongoException");
        addImport("com.mongodb.client.MongoCollection");
        addImport("com.mongodb.client.MongoDatabase");
        addImport("org.bson.Document");
        flushLine();

        // The try-with-resources block closes the client when the block ends. The host and port
        // are fixed.
        openBlock("try (MongoClient client = new MongoClient(\"localhost\", 27017))");
        flushLine();
        // The names are escaped so that a quote or backslash in a database or collection name
        // still gives a valid literal.
        writeLine("MongoDatabase database = client.getDatabase(\"" + JavaValueFormatter.escape(collInfo.getDatabaseName()) + "\");");
        writeLine("MongoCollection<Document> collection = database.getCollection(\"" + JavaValueFormatter.escape(collInfo.getCollectionName()) + "\");");

        flushLine();
        writeComment("//");
        flushLine();

        // With a null body writer, the program holds only the connection lines.
        if (bodyWriter != null)
            bodyWriter.run();

        // Closes the try block. The catch is opened with a leading space so it follows the closing
        // brace, and the next closeBlock calls close the catch, then main, then the class.
        closeBlock();
        openBlock(" catch (MongoException e)");
        write("// handle MongoDB exception");
        closeBlock();
        closeBlock();

        flushLine();
        closeBlock();

        String code = takeOutput();
        String throwsClause = thrownTypes();
        // An empty set of thrown types removes the placeholder entirely. If a date value added
        // ParseException, the signature becomes main(String[] args) throws ParseException.
        code = code.replace(placeholder, throwsClause.isEmpty() ? "" : " throws " + throwsClause);

        return driverHeader + importLines() + getNewline() + code;
    }

    /**
     * Declares one local per query part that is present, then a Consumer that prints each
     * document, then a single chained find call that uses only those parts. wroteDeclaration is
     * true when the last declaration already ended with a blank line, so the flush at the end adds
     * one only when it is missing.
     */
    private void writeFindBody(FindQuery aggrQuery)
    {
        boolean wroteDeclaration = false;
        boolean hasProjection = aggrQuery.hasProjection();
        boolean hasSort = aggrQuery.hasSort();
        // Skip and limit count only when above zero, so zero or a negative value produces no
        // declaration and no call.
        boolean hasSkip = aggrQuery.getSkip() > 0;
        boolean hasLimit = aggrQuery.getLimit() > 0;
        boolean hasAllowDiskUse = aggrQuery.isAllowDiskUse();
        boolean hasCollation = aggrQuery.getCollation() != null;
        boolean hasHint = aggrQuery.getHint().isPresent();

        // The filter is always declared. A null filter gives only new Document(), an empty filter
        // that matches every document.
        wroteDeclaration = writeDocumentDeclaration("query", aggrQuery.getFilter());

        if (hasProjection) {
            wroteDeclaration = writeDocumentDeclaration("projection", aggrQuery.getProjection());
        }

        if (hasSort) {
            wroteDeclaration = writeDocumentDeclaration("sort", aggrQuery.getSort());
        }

        if (hasSkip) {
            writeLine(String.format("int skip = %d;", aggrQuery.getSkip()));
            wroteDeclaration = false;
        }

        if (hasLimit) {
            writeLine(String.format("int limit = %d;", aggrQuery.getLimit()));
            wroteDeclaration = false;
        }

        if (hasCollation) {
            wroteDeclaration = writeCollationDeclaration(aggrQuery.getCollation());
        }

        // A string hint becomes BsonDocument.parse("{ $hint: \"name\" }"). A document hint has the
        // quotes in its JSON escaped, so {a: 1} gives BsonDocument.parse("{\"a\": 1}").
        if (hasHint) {
            addImport("org.bson.BsonDocument");
            StringBuilder sb = new StringBuilder();
            sb.append("BsonDocument hint = BsonDocument.parse(");

            BsonValue hint = aggrQuery.getHint().get();
            if (hint instanceof BsonString) {
                sb.append(String.format("\"{ $hint: \\\"%s\\\" }\"", ((BsonString) hint).getValue()));
            } else if (hint instanceof BsonDocument) {
                sb.append("\"");
                sb.append(((BsonDocument) hint).toJson().replace("\"", "\\\""));
                sb.append("\"");
            }

            sb.append(");");
            writeLine(sb.toString());
            wroteDeclaration = false;
        }

        if (!wroteDeclaration) {
            flushLine();
        }

        // The anonymous class is an expression, so the ";\n" after its closing brace ends the
        // declaration statement.
        addImport("java.util.function.Consumer");
        openBlock("Consumer<Document> processBlock = new Consumer<Document>()");
        writeLine("@Override");
        openBlock("public void accept(Document document)");
        write("System.out.println(document);");
        closeBlock();
        closeBlock();
        write(";\n");

        flushLine();

        // The calls are chained in a fixed order, and each one appears only when its flag is set.
        write("collection.find(query)" +
                (hasProjection ? ".projection(projection)" : "") +
                (hasSort ? ".sort(sort)" : "") +
                (hasSkip ? ".skip(skip)" : "") +
                (hasLimit ? ".limit(limit)" : "") +
                (hasAllowDiskUse ? ".allowDiskUse(true)" : "") +
                (hasCollation ? ".collation(collation)" : "") +
                (hasHint ? ".hint(hint)" : "") +
                ".forEach(processBlock);");
        flushLine();
    }

    /**
     * Writes the printing Consumer, then an Arrays.asList pipeline with one writeObject expression
     * per stage, then an aggregate call chained with each option that is set, then forEach.
     */
    private void writeAggregateBody(AggregateQuery aggrQuery)
    {
        addImport("java.util.function.Consumer");
        openBlock("Consumer<Document> processBlock = new Consumer<Document>()");
        writeLine("@Override");
        addImport("org.bson.Document");
        openBlock("public void accept(Document document)");
        write("System.out.println(document);");
        closeBlock();
        closeBlock();
        write(";\n");

        flushLine();

        addImport("org.bson.conversions.Bson");
        addImport("java.util.Arrays");
        addImport("java.util.List");
        write("List<? extends Bson> pipeline = Arrays.asList(");
        // The stages are indented two levels, and the two outdents below undo this. Each stage
        // after the first is preceded by ", " and a line break, so the commas end the lines of the
        // stages before them. An empty pipeline gives Arrays.asList() with no arguments.
        increaseIndent();

        increaseIndent();
        flushLine();
        boolean first = true;
        List<Document> pipeline = aggrQuery.getPipeline();
        for (Document doc : pipeline) {
            if (!first) {
                write(", ");
                flushLine();
            }

            writeObject(doc);
            first = false;
        }
        outdent();
        outdent();
        flushLine();
        writeLine(");");

        flushLine();

        write("collection.aggregate(pipeline)");
        increaseIndent();
        increaseIndent();

        // The line count is saved here and compared before forEach. If no option was written, the
        // output is aggregate(pipeline).forEach(processBlock) on one line. Otherwise the last
        // option line is ended first and forEach goes on a line of its own.
        int offset = getLineCount();
        AggregationOptions options = aggrQuery.getOptions();
        // Options left as null are omitted. Max time is written only when it is above zero and is
        // always given in milliseconds.
        if (options.getBatchSize() != null) {
            flushLine();
            write(".batchSize(" + Integer.toString(options.getBatchSize()) + ")");
        }

        if (options.getAllowDiskUse() != null) {
            flushLine();
            write(".allowDiskUse(" + Boolean.toString(options.getAllowDiskUse()) + ")");
        }

        if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
            flushLine();
            addImport("java.util.concurrent.TimeUnit");
            write(".maxTime(" + Long.toString(options.getMaxTime(TimeUnit.MILLISECONDS)) + ", TimeUnit.MILLISECONDS)");
        }

        if (options.getBypassDocumentValidation() != null) {
            flushLine();
            write(".bypassDocumentValidation(" + Boolean.toString(options.getBypassDocumentValidation()) + ")");
        }

        if (options.getCollation() != null) {
            flushLine();
            write(".collation(");
            writeCollation(options.getCollation());
            write(")");
        }

        // Here the hint is a plain BsonValue and null means there is no hint. It is rendered like
        // the find hint, and the extra parenthesis closes both parse and hint.
        if (aggrQuery.getHint() != null) {
            flushLine();
            addImport("org.bson.BsonDocument");

            StringBuilder sb = new StringBuilder();
            sb.append(".hint(BsonDocument.parse(");

            BsonValue hint = aggrQuery.getHint();
            if (hint instanceof BsonString) {
                sb.append(String.format("\"{ $hint: \\\"%s\\\" }\"", ((BsonString) hint).getValue()));
            } else if (hint instanceof BsonDocument) {
                sb.append("\"");
                sb.append(((BsonDocument) hint).toJson().replace("\"", "\\\""));
                sb.append("\"");
            }

            sb.append("))");

            write(sb.toString());
        }


        if (offset != getLineCount()) {
            flushLine();
        }

        write(".forEach(processBlock);");
        outdent();
        outdent();
        flushLine();
    }

    /**
     * Writes a Collation.builder() chain. The locale, escaped with escapeJava, is always written,
     * and every other setting is written only when it is not null. .build() has no line break
     * before it, so a locale-only collation gives .locale("en").build(). The outdent at the end
     * undoes the indent after builder().
     */
    private void writeCollation(Collation collation)
    {
        addImport("com.mongodb.client.model.Collation");
        write("Collation.builder()");
        increaseIndent();
        flushLine();
        write(".locale(\"" + StringEscapeUtils.escapeJava(collation.getLocale())  + "\")");
        if (collation.getStrength() != null) {
            flushLine();
            write(".collationStrength(");
            writeEnumValue(collation.getStrength());
            write(")");
        }
        if (collation.getCaseLevel() != null) {
            flushLine();
            write(".caseLevel(" + Boolean.toString(collation.getCaseLevel()) + ")");
        }
        if (collation.getCaseFirst() != null) {
            flushLine();
            write(".collationCaseFirst(");
            writeEnumValue(collation.getCaseFirst());
            write(")");
        }
        if (collation.getNumericOrdering() != null) {
            flushLine();
            write(".numericOrdering(" + Boolean.toString(collation.getNumericOrdering()) + ")");
        }
        if (collation.getAlternate() != null) {
            flushLine();
            write(".collationAlternate(");
            writeEnumValue(collation.getAlternate());
            write(")");
        }
        if (collation.getMaxVariable() != null) {
            flushLine();
            write(".collationMaxVariable(");
            writeEnumValue(collation.getMaxVariable());
            write(")");
        }
        if (collation.getBackwards() != null) {
            flushLine();
            write(".backwards(" + Boolean.toString(collation.getBackwards()) + ")");
        }
        if (collation.getNormalization() != null) {
            flushLine();
            write(".normalization(" + Boolean.toString(collation.getNormalization()) + ")");
        }
        write(".build()");
        outdent();
    }

    /**
     * Renders an enum constant as SimpleName.CONSTANT and imports its class by full name, so
     * CollationStrength.PRIMARY imports com.mongodb.client.model.CollationStrength.
     */
    private void writeEnumValue(Enum value)
    {
        addImport(value.getClass().getName());
        write(value.getClass().getSimpleName() + "." + value.name());
    }

    /**
     * Writes Document name = new Document(); and then one name.append("key", value); statement per
     * entry, with each value rendered by writeObject. A null document gives only the declaration.
     * The method returns true only when entries added lines and a blank line was written after
     * them.
     */
    private boolean writeDocumentDeclaration(String varName, Document doc)
    {
        boolean wroteNewline = false;

        addImport("org.bson.Document");
        write(String.format("Document %s = new Document();%n", varName));

        if (doc != null) {
            int offset = getLineCount();
            doc.forEach((key, value) -> {
                // Keys are escaped, so a key containing a quote or backslash stays a valid Java
                // string literal.
                write(String.format("%s.append(\"%s\", ", varName, JavaValueFormatter.escape(key)));
                // When a value spans several lines, such as a nested document, its line is ended
                // so that the closing ");" goes on a line of its own.
                int length = getLineCount();
                writeObject(value);
                if (getLineCount() > length) {
                    flushLine();
                }
                write(");\n");
            });

            // The blank line separates this block from the next declaration. Returning true tells
            // writeFindBody not to add another.
            if (getLineCount() > offset) {
                flushLine();
                wroteNewline = true;
            }
        }

        return wroteNewline;
    }
}
