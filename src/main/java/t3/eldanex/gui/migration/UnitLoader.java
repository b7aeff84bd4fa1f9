package t3.eldanex.gui.migration;

import com.google.common.base.Strings;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.NamedThread;
import app.utils.connman.CancelAction;
import app.utils.connman.ProgressDialog;
import app.utils.connman.Connection3;
import app.utils.connman.ServerIcons;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.uuid.DocumentConverter;
import t3.utils.pylo.ResumePoint;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.schema.SchemaScanner;
import t3.utils.scan.docs.SchemaScannerMongoDB;
import t3.utils.datefilter.ParseException2;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.settings.AppProperties;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.IdentifiedObjectType;

/**
 * Scans the selected collection and produces its SQL field tree and a few preview documents
 */
public class UnitLoader {


  public static final int MAX_PREVIEW_DOCUMENTS = 50;

  /** Parent component */
  private final Composite parentComposite;

  /**
   * Both flags default to false and are passed to FieldSpec.buildFields for every top-level field.
   */
  private boolean convertArrays = false;
  private boolean convertNested = false;

  /**
   * Constructor
   * 
   * @param generalComposite parent component
   */
  public UnitLoader(Composite generalComposite) {
    this.parentComposite = generalComposite;
  }

  /**
   * Convert lists into nested rows for the SQL schemas
   * 
   */
  public UnitLoader enableArrays() {
    return setArrays(true);
  }

  /**
   * Convert embedded documents into nested rows for the SQL schema
   */
  public UnitLoader enableNested() {
    return setNested(true);
  }

  /**
   * @param enable whether lists should be converted into nested rows in the SQL schemas
   */
  public UnitLoader setArrays(boolean enable) {
    this.convertArrays = enable;

    return this;
  }

  /**
   * @param enable whether embedded documents should be converted into nested rows in the SQL schemas
   */
  public UnitLoader setNested(boolean enable) {
    this.convertNested = enable;

    return this;
  }

  /**
   * Scans the schema of the selected collection
   * 
   * @param conn MongoDB connection
   * @param databaseName database name
   * @param schemaName collection name
   * @param sampleSize sample size
   * @param consumer on finish handler which will be called with the produced field tree and the preview documents
   */
  public void scanCollection(Connection3 conn, String databaseName, String schemaName, int sampleSize, BiConsumer<FieldSpec, List<DocumentField2>> consumer) {
    // With no sort field and no resume point, preview documents are read with an empty filter.
    scanCollection(conn, databaseName, schemaName, sampleSize, consumer, null, null);
  }

  /**
   * Scans the schema of the selected collection
   * 
   * @param conn MongoDB connection
   * @param databaseName database name
   * @param schemaName collection name
   * @param sampleSize sample size
   * @param consumer on finish handler which will be called with the produced field tree and the preview documents
   * @param sortFieldName field used for sorting the input documents
   * @param resumePoint Resume point to start reading the preview documents from
   */
  public void scanCollection(Connection3 conn, String databaseName, String schemaName, int sampleSize, BiConsumer<FieldSpec, List<DocumentField2>> consumer, String sortFieldName,
      ResumePoint resumePoint) {

    // The scan runs on a worker thread started before monitor.open(). The consumer is called on
    // that worker thread, not on the UI thread.
    SchemaScanner scanner = new SchemaScannerMongoDB();
    Map<String, DocumentField2> treeMap = new HashMap<>();

    // Progress monitor
    Shell parentShell = parentComposite.getShell();
    ProgressDialog monitor = new ProgressDialog(parentShell, false);
    monitor.setTitle("Scanning Collection");
    monitor.setStatus("Scanning Documents...");
    monitor.setIcon(ServerIcons.getServerIcon(AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && conn.getInfo().isReadOnly()));
    // Cancelling stores a null result, which the worker treats as "no schema": it builds an empty
    // tree and skips preview loading.
    monitor.addCancelListener(new CancelAction() {

      @Override
      public void doAction() {
        treeMap.put(schemaName, null);
        monitor.logQuietly();
        monitor.finish();
      }
    });

    // Monitor messages
    String monitorMessage = "Scanning schema of '" + databaseName + "." + schemaName + "'";
    String readingPreviewMessage = "Reading preview documents from '" + databaseName + "." + schemaName + "'";

    // Lock waited on until the scan result arrives
    Object monitor2 = new Object();

    ResultHolder resultHolder = new ResultHolder(this, treeMap, schemaName, monitor2, monitor, monitorMessage);
    NamedThread scanThread = new NamedThread(() -> {
      try {
        monitor.showMessage(monitorMessage);

        // The scan starts while this lock is held, and wait releases it. A notifier that
        // synchronizes on monitor2 therefore cannot notify before the wait begins.
        synchronized (monitor2) {
          scanner.scan(conn, databaseName, schemaName, false, resultHolder, null, sampleSize, AppProperties.getInstance().getDefaultSchemaScanOrder());
          monitor2.wait();
        }

        monitor.showMessage(readingPreviewMessage);

        DocumentField2 parentField;
        // HashMap is not thread-safe, so reads and writes from different threads need this lock.
        synchronized (treeMap) {
          parentField = treeMap.get(schemaName);
        }

        // A null result still reaches the consumer, as an empty root and an empty preview list.
        List<DocumentField2> rootFields = Collections.emptyList();
        if (parentField == null) {
          parentField = new DocumentField2();
        } else {
          rootFields = loadPreviewDocuments(conn, databaseName, schemaName, sortFieldName, resumePoint);
          monitor.updateMessage(readingPreviewMessage, true, false);
        }

        FieldSpec sqlTree = buildSqlTree(schemaName, parentField);

        // The progress dialog is finished before the consumer runs.
        monitor.finish();

        consumer.accept(sqlTree, rootFields);
      } catch (InterruptedException scanException) {
        Logger.error(scanException, "Thread interrupted.");
        Thread.currentThread().interrupt();
      }
    }, "Migration To SQL: Collection Scan");

    scanThread.start();
    monitor.open();
  }

  /**
   * Builds a root spec named after the collection, then adds the specs built from each top-level
   * field of the scanned tree.
   */
  private FieldSpec buildSqlTree(String collectionName, DocumentField2 parentField) {
    IdentifiedObjectType rootType = new IdentifiedObjectType();
    FieldSpec fieldSpec = new FieldSpec(null, collectionName, rootType);
    for (DocumentField field : (List<DocumentField>) parentField.getChildren()) {
      FieldSpec childSpec = FieldSpec.buildFields(fieldSpec, field, true, convertArrays, convertNested);
      rootType.addField(childSpec);
    }
    return fieldSpec;
  }

  /**
   * Load a few sample documents
   * 
   * @param conn MongoDB connection
   * @param databaseName database name
   * @param schemaName collection name
   * @param sortFieldName sort the input documents by this key
   * @param resumePoint resume point to start the iteration over the list of input documents
   * @return at most 10 preview documents, an empty list if none can be loaded
   */
  public List loadPreviewDocuments(Connection3 conn, String databaseName, String schemaName, String sortFieldName, ResumePoint resumePoint) {
    // A null or disconnected connection returns an empty list without querying.
    if (conn == null || !conn.isConnected()) {
      return Collections.emptyList();
    }

    List<DocumentField2> rootFields = new ArrayList<>();

    try {
      MongoDatabase database = conn.getDatabase2(databaseName);

      FindQuery findQuery = FindQuery.createWithConnection(conn, databaseName, schemaName);
      Document sortClause = null;
      try {
        if (!Strings.isNullOrEmpty(sortFieldName)) {
          // The resume filter applies only when the sort field matches the resume point's field
          // and the point is encrypted. Otherwise no filter is used.
          if (resumePoint != null && sortFieldName.equals(resumePoint.getFieldName()) && resumePoint.isEncrypted()) {
            // Create a filter that starts after the resume point
            Document simpleSortField = new Document(); // { responseCode : {
                                                       // $gt : "3" }}
            // Add sort field
            simpleSortField.append(sortFieldName, DocumentConverter.toDocument(
                new ExtendedJsonParser().parseSimple("{ $gt :" + resumePoint.getFieldValue() + " }", false)));
            findQuery.findJson(simpleSortField.toJson(), "");
            Logger.debug("PYLO query: " + simpleSortField.toJson());
          } else {
            // Do not add a filter
            findQuery.filterJson("{}");
          }
          // Ascending order combined with $gt continues after the resume value.
          sortClause = new Document(sortFieldName, Integer.valueOf(1));
          findQuery.sort2(sortClause);
        } else {
          findQuery.filterJson("{}");
        }
      } catch (ParseException2 pe) {
        // A new query replaces any filter or sort applied before the parse failure.
        findQuery = FindQuery.createWithConnection(conn, databaseName, schemaName);
        sortClause = null;
        findQuery.filterJson("{}");
      }

      // Load at most 10 preview documents
      Bson findClause = findQuery.getFilter();
      MongoIterable<Document> documents = database.getCollection(schemaName)
          .find(findClause)
          .sort(sortClause)
          .limit(10);
      Iterator<Document> iterator = documents.iterator();
      while (iterator.hasNext()) {
        Document doc = iterator.next();
        DocumentField2 field = DocumentConverter.toFieldTree(doc);
        // Every preview root is named "document" and uses "_id" as its id field.
        field.setIdFieldName("_id");
        field.setName("document");

        rootFields.add(field);
      }
    } catch (Exception ex) {
      // Any failure is logged, and documents read before it are still returned.
      Logger.error(ex, "Could not query preview documents.");
    }

    return rootFields;
  }
}
