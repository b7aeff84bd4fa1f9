/*
 * Turns find and aggregate queries into MongoDB shell script text. Each generate method first
 * writes a getSiblingDB line that selects the query's database, then runs a closure that writes
 * the query body with the inherited write, flushLine and indent helpers, and finally returns
 * takeOutput(). Nested documents are rendered through writeObject, using the formatter built in
 * createFormatter. That formatter wraps the generator's export context, so indentation set here
 * also applies inside rendered objects.
 */
package t3.utils.codegen.mongoshell;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.AppFeature;
import app.utils.MongoUtils;
import t3.utils.querycode.QueryCodeGenerator;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.extjson.writers.WriterFactory;
import t3.utils.indent.ExportContext;
import t3.utils.javascript.JsWriter;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;

/**
 * Generates MongoDB shell code from find and aggregate queries.
 *
 *   @see FormatterContext
 */
public class MongoShellGenerator extends QueryCodeGenerator {
  @Override
  public String getName() {
      return "MongoDB Shell";
  }

  @Override
  public AppFeature getAppFeature() {
    return AppFeature.QUERY_CODE_GENERATION_MONGOSHELL;
  }

    @Override
    protected FormatterContext createFormatter(ExportContext formatter) {
        // Wrapping the given context in DelegatingFormatter makes the serializers share its
        // indentation and line state.
        return WriterFactory.serializersFor(new DelegatingFormatter(formatter));
    }

    @Override
    protected String generateFind(FindQuery query){
        return wrapInDatabase(query, () -> { writeFind(query); });
    }

    @Override
    protected String generateAggregate(AggregateQuery query) {
        return wrapInDatabase(query, () -> { writeAggregate(query); });
    }

    /**
     * Order matters: the database line must come before the query body, and takeOutput is read
     * only after the closure has finished writing. JsWriter.escape keeps quotes and backslashes in
     * the name from ending the string literal, and a null name becomes an empty string.
     */
    private String wrapInDatabase(CollectionInfo query, Runnable closure){
        writeLine(String.format("db = db.getSiblingDB(\"%s\");",
                                JsWriter.escape(query.getDatabaseName())));
        closure.run();
        return takeOutput();
    }

    private void writeFind(FindQuery query){

        // Set when the filter or projection was written on its own indented lines, so the closing
        // parenthesis is then moved to a new line.
        boolean ind = false;

        write(String.format("db.getCollection(\"%s\").find(",
                            JsWriter.escape(query.getCollectionName())));

        // A null or empty filter is printed inline as {}. For example, a query with no filter and
        // no projection produces find({}).
        if (query.getFilter() != null && !query.getFilter().isEmpty()){
            increaseIndent();
            flushLine();

            writeObject(query.getFilter());

            outdent();

            ind = true;
        }
        else{
            write("{}");
        }

        // The indent is raised around the projection so that, when present, it sits on its own
        // line at the same depth as the filter.
        increaseIndent();
        if (query.getProjection() != null && !query.getProjection().isEmpty()){
            write(", ");
            flushLine();
            writeObject(query.getProjection());
            ind = true;
        }
        outdent();
        // With filter {a: 1} and no projection, the output is find( followed by the filter on an
        // indented line, then a line break before the closing parenthesis.
        if (ind == true) flushLine();

        write(")");

        if (query.getSort() != null && !query.getSort().isEmpty()){
            write(".sort(");
            increaseIndent();
            flushLine();
            writeObject(query.getSort());

            outdent();
            flushLine();
            write(")");
        }

        // Skip and limit are emitted only when positive, so zero or a negative value leaves them
        // out.
        if (query.getSkip() > 0) {
            write(String.format(".skip(%d)", query.getSkip()));
        }

        if (query.getLimit() > 0) {
            write(String.format(".limit(%d)", query.getLimit()));
        }

        if (query.isAllowDiskUse()) {
            flushLine();
            write(".allowDiskUse(true)");
        }

        // The collation is converted to a Document so that writeObject can render it like any
        // other object.
        if (query.getCollation() != null) {

          org.bson.Document doc = MongoUtils.collationToDocument(query.getCollation());

          flushLine();
          write(".collation(");
          increaseIndent();
          flushLine();

          writeObject(doc);

          outdent();
          flushLine();
          write(")");
        }

        // A string hint is written inline as a quoted index name, and a document hint as an
        // indented object. A hint of any other BSON type writes nothing.
        query.getHint().ifPresent(hint -> {
                if (hint instanceof BsonString) {
                    write(String.format(".hint(\"%s\")", JsWriter.escape(((BsonString)hint).getValue())));
                }
                else if (hint instanceof BsonDocument) {
                    org.bson.Document doc = MongoUtils.toDocument((BsonDocument)hint);

                    write(".hint(");
                    increaseIndent();
                    flushLine();

                    writeObject(doc);

                    outdent();
                    flushLine();
                    write(")");
                }
            });

        writeLine(";");
    }

    private void writeAggregate(AggregateQuery query){
        // Collects only the options that are actually set. If none are set, the second argument of
        // aggregate is left out entirely.
        org.bson.Document options = new org.bson.Document();
        AggregationOptions aggOptions = query.getOptions();

        // The batch size is nested under a cursor sub-document, for example {cursor: {batchSize:
        // 100}}.
        if (aggOptions.getBatchSize() != null) {
            org.bson.Document cursor = new org.bson.Document();

            cursor.put("batchSize", aggOptions.getBatchSize());

            options.put("cursor", cursor);
        }

        if (aggOptions.getAllowDiskUse() != null) {
            options.put("allowDiskUse", aggOptions.getAllowDiskUse());
        }

        // A max time of zero counts as unset and is omitted.
        if (aggOptions.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
            options.put("maxTimeMS", aggOptions.getMaxTime(TimeUnit.MILLISECONDS));
        }

        if (aggOptions.getBypassDocumentValidation() != null) {
            options.put("bypassDocumentValidation",
                        aggOptions.getBypassDocumentValidation());
        }

        if (aggOptions.getCollation() != null) {
          org.bson.Document colDoc =
                MongoUtils.collationToDocument(aggOptions.getCollation());
          options.put("collation", colDoc);
        }

        if (query.getHint() != null) {
            BsonValue hint = query.getHint();
            // Unlike in the find path, a string hint is stored as a plain value and left to
            // writeObject to quote.
            if (hint instanceof BsonString) {
                options.put("hint", ((BsonString)hint).getValue());
            }
            else if (hint instanceof BsonDocument) {
                org.bson.Document hintDoc =
                    MongoUtils.toDocument((BsonDocument)hint);
                options.put("hint", hintDoc);
            }
        }

        // Layout: aggregate( then [ on an indented line, each stage one level deeper, then ] back
        // at the outer level, followed by the optional options.
        write(String.format("db.getCollection(\"%s\").aggregate(",
                            JsWriter.escape(query.getCollectionName())));
        increaseIndent();
        flushLine();
        write("[");

        increaseIndent();
        flushLine();

        // The separator is written before every stage except the first, so no trailing comma
        // appears. An empty pipeline gives [ and ] on separate lines.
        boolean firstStage = true;
        for (org.bson.Document stage : query.getPipeline()) {
            if (firstStage == false) {
                write(", ");
                flushLine();
            }

            writeObject(stage);
            firstStage = false;
        }

        outdent();
        flushLine();
        write("]");

        if (!options.isEmpty()) {
            write(", ");
            flushLine();
            writeObject(options);
        }

        outdent();
        flushLine();

        writeLine(");");
    }

    private Object caseFirstValue(CollationCaseFirst caseFirst) {

      switch(caseFirst) {
        case OFF:   return "off";
        case LOWER: return "lower";
        case UPPER: return "upper";
        default:
            return caseFirst.name();
      }
    }

    private Object strengthValue(CollationStrength strength) {
      return strength.getIntRepresentation();
    }

    private Object alternateValue(CollationAlternate alternate) {

      switch(alternate) {
        case SHIFTED: return "shifted";
        case NON_IGNORABLE: return "non-ignorable";
        default:
            return alternate.name();
      }
    }

    private Object maxVariableValue(CollationMaxVariable maxVariable) {

      switch(maxVariable) {
        case SPACE: return "space";
        case PUNCT: return "punct";
        default:
            return maxVariable.name();
      }
    }
}
