/*
 * Generates a standalone PHP script that reruns a find or aggregate query with the MongoDB PHP
 * library and prints each result's _id. Both generate methods go through writeScript. It writes
 * the client and collection setup, runs a body specific to the query, then wraps the collected
 * output with the opening tag, the requirements comment and the use lines. Query values become PHP
 * literals through the PhpValueFormatter made in createFormatter. Imports added while writing are
 * joined into use lines only once the body exists.
 */
package app.utils.php.bson;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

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
import app.utils.OutputMode;
import t3.utils.querycode.QueryCodeGenerator;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.indent.ExportContext;

public class PhpCodeGenerator extends QueryCodeGenerator {
   /**
    * This fixed header sits between the opening tag and the require line and names what the script
    * depends on.
    */
   private static final String REQUIRES_COMMENT = "/**\n" +
                                                 " * Requires:\n" +
                                                 " * - PHP MongoDB Extension (https://php.net/manual/en/set.mongodb.php)\n" +
                                                 " * - MongoDB Library (`composer require mongodb/mongodb`)\n" +
                                                 " */\n\n";

   @Override
   public String getName() {
      return "PHP";
   }

   @Override
   public AppFeature getAppFeature() {
      return AppFeature.QUERY_CODE_GENERATION_PHP;
   }

   @Override
   protected FormatterContext createFormatter(ExportContext context) {
      return new PhpValueFormatter(context);
   }

   @Override
   protected String generateFind(FindQuery query) {
      return writeScript(query, () -> {
         writeFindQuery(query, "cursor");
         writeCursorLoop("cursor");
      });
   }

   @Override
   protected String generateAggregate(AggregateQuery query) {
      return writeScript(query, () -> {
         writeAggregate(query, "cursor");
         writeCursorLoop("cursor");
      });
   }

   /**
    * The connection string is fixed to a local server on the default port. Database and collection
    * names go through quoteIdentifier, so unusual names still form valid property access.
    */
   private String writeScript(CollectionInfo collectionInfo, Runnable runner) {
      addImport("MongoDB\\Client");
      writeComment("//");
      writeLine("$client = new Client('mongodb://localhost:27017');");
      writeLine(String.format("$collection = $client->%s->%s;",
                       quoteIdentifier(collectionInfo.getDatabaseName()),
                       quoteIdentifier(collectionInfo.getCollectionName())));
      flushLine();
      if (runner != null) {
         runner.run();
         flushLine();
      }
      // The concatenation runs after the body is written, so writeRequires sees every import added
      // while the runner produced the query code.
      return "<?php\n\n" +
             REQUIRES_COMMENT +
             writeRequires() +
             getNewline() +
             takeOutput();
   }

   /**
    * Produces three statements in order ($query, $options, then the find call), each ended by
    * flushLine so they stay on separate lines.
    */
   private void writeFindQuery(FindQuery query, String into) {
      writeAssignment("query", query.getFilter(), OutputMode.NONE);
      flushLine();
      writeAssignment("options", buildFindOptions(query), OutputMode.NONE);
      flushLine();
      write(String.format("$%s = $collection->find($query, $options);", into));
      flushLine();
   }

   /**
    * Only options that are set are added, so a plain find gets an empty document and therefore
    * $options = [].
    */
   private Document buildFindOptions(FindQuery query) {
      Document document = new Document();
      if (query.hasProjection()) {
         document.put("projection", query.getProjection());
      }

      if (query.hasSort()) {
         document.put("sort", query.getSort());
      }

      // A skip or limit of zero counts as unset and is left out.
      if (query.getSkip() > 0) {
         document.put("skip", query.getSkip());
      }

      if (query.getLimit() > 0) {
         document.put("limit", query.getLimit());
      }

      if (query.isAllowDiskUse()) {
         document.put("allowDiskUse", true);
      }

      if (query.getCollation() != null) {
         document.put("collation", MongoUtils.collationToDocument(query.getCollation()));
      }

      // A string hint is an index name and is written as that string. A document hint becomes a
      // Document key pattern. Any other BSON type adds no hint.
      query.getHint().ifPresent(h -> {
         if (h instanceof BsonString) {
            document.put("hint", ((BsonString) h).getValue());
         } else if (h instanceof BsonDocument) {
            document.put("hint", MongoUtils.toDocument((BsonDocument) h));
         }
      });

      return document;
   }

   private void writeAggregate(AggregateQuery query, String into) {
      writeAssignment("options", buildAggregateOptions(query), OutputMode.NONE);
      flushLine();
      writeAssignment("pipeline", query.getPipeline(), OutputMode.NONE);
      flushLine();
      write(String.format("$%s = $collection->aggregate($pipeline, $options);", into));
      flushLine();
   }

   private Document buildAggregateOptions(AggregateQuery query) {
      Document document = new Document();
      AggregationOptions options = query.getOptions();
      // The batch size is nested under a cursor key, so batchSize 100 becomes {cursor: {batchSize:
      // 100}} in the options document.
      if (options.getBatchSize() != null) {
         document.put("cursor", new Document("batchSize", options.getBatchSize()));
      }

      if (Boolean.TRUE.equals(options.getAllowDiskUse())) {
         document.put("allowDiskUse", true);
      }

      // Max time is read in milliseconds, and only a positive value is written as maxTimeMS.
      if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
         document.put("maxTimeMS", options.getMaxTime(TimeUnit.MILLISECONDS));
      }

      if (options.getBypassDocumentValidation() != null) {
         document.put("bypassDocumentValidation", options.getBypassDocumentValidation());
      }

      if (options.getCollation() != null) {
         document.put("collation", collationDocument(options.getCollation()));
      }

      // Here the hint is a nullable BsonValue, not an Optional as in the find path. String and
      // document hints are handled the same way.
      if (query.getHint() != null) {
         BsonValue hint = query.getHint();
         if (hint instanceof BsonString) {
            document.put("hint", ((BsonString) hint).getValue());
         } else if (hint instanceof BsonDocument) {
            document.put("hint", MongoUtils.toDocument((BsonDocument) hint));
         }
      }

      return document;
   }

   private Document collationDocument(Collation collation) {
      return MongoUtils.collationToDocument(collation);
   }

   /**
    * Emits a braced foreach over $cursor that echoes each document's _id followed by a newline.
    */
   private void writeCursorLoop(String from) {
      flushLine();
      write(String.format("foreach ($cursor as $document) ", from));
      openBlock();
      write("echo $document['_id'] . \"\\n\";");
      closeBlock();
      flushLine();
   }

   /**
    * Empty maps and lists, null and any other type all become [], so a find with no filter yields
    * $query = [];.
    */
   private void writeAssignment(String var, Object object, OutputMode mode) {
      write(String.format("$%s = ", var));
      if (object instanceof Map && !((Map<?, ?>) object).isEmpty()) {
         writeWith(object, mode);
         writeLine(";");
      } else if (object instanceof List && !((List<?>) object).isEmpty()) {
         writeWith(object, mode);
         writeLine(";");
      } else {
         writeLine("[];");
      }
   }

   // names that are not plain identifiers need PHP's {'...'} property syntax
   private String quoteIdentifier(String identifier) {
      // Only letters and underscores pass, so orders stays bare while db1 or my-db get the braced
      // quoted form.
      if (identifier.matches("^[A-Za-z_]+$")) {
         return identifier;
      }

      return String.format("{%s}", PhpValueFormatter.quoteString(identifier));
   }

   private void openBlock() {
      write("{");
      increaseIndent();
      flushLine();
   }

   /**
    * Reverses openBlock: the indent is lowered and the body's last line is ended before the
    * closing brace is written.
    */
   private void closeBlock() {
      outdent();
      flushLine();
      write("}");
   }

   /**
    * The require line comes first, followed by one use statement per collected namespace, such as
    * use MongoDB\Client;.
    */
   private String writeRequires() {
      return "require 'vendor/autoload.php';\n\n" +
             joinImports((Function<String, String>) namespace -> String.format("use %s;", namespace));
   }
}
