package t3.utils.explain;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.CollectionStatsCache;

/**
 * Контекст для парсинга узлов.
 */
public class ExplainContext {

  /** The raw document. */
  private final Document document;

  /** The connection. */
  private final CollectionStatsCache connection;

  /** The aux document. */
  private final Document auxDocument;

  /** The namespace. */
  private final List namespaceParts = new ArrayList<>();

  /** The empty depth. */
  private int emptyDepth = 0;

  /** The collapsed. */
  private boolean collapsed = false;

  /** Depth of nested plan parts whose execution failed. */
  private int failedDepth = 0;

  /** Set once a failed plan part has been met. */
  private boolean failedParts = false;

  /** The database. */
  private String database = "";

  /** The collection. */
  private String collection = "";

  /**
   * Constructs the explain context.
   *
   * @param document
   *          - document with explained plan.
   */
  public ExplainContext(Document document, CollectionStatsCache connection) {

    // Exactly one of connection and auxData is set, depending on which public constructor is used;
    // the other is null.
    this(document, connection, null);
  }

  /**
   * Constructs the explain context with additional information document.
   *
   * @param document
   *          - document with explained plan.
   * @param auxData
   *          - additional data used in explanation.
   */
  public ExplainContext(Document document, Document auxData) {

    this(document, null, auxData);
  }

  private ExplainContext(Document document, CollectionStatsCache connection, Document auxData) {

    super();
    this.document = document;
    this.connection = connection;
    this.auxDocument = auxData;
  }

  /**
   * @return the document
   */
  public Document getDocument() {

    return document;
  }

  /**
   * @return the connection
   */
  public CollectionStatsCache getConnection() {

    return connection;
  }

  /**
   * @return the auxDocument
   */
  public Document getAuxDocument() {

    return auxDocument;
  }

  public String getNamespace() {

    // Parts are joined with ".": pushing "db.coll" and then "$match" gives "db.coll.$match".
    return String.join(".", namespaceParts);
  }

  public String getDatabase() {

    return database;
  }

  public String getCollection() {

    return collection;
  }

  public void pushNamespace(String namespace) {

    // The first dot-separated part is the database and the last is the collection: "db.a.b" gives
    // "db" and "b". Without a dot, both get the whole string.
    String[] parts = namespace.split("\\.");
    database = parts[0];
    collection = parts[parts.length - 1];
    // popNamespace does not restore database or collection, so they keep the values from the last
    // push.
    namespaceParts.add(namespace);
  }

  public void pushName(String name) {

    // Extends the path without changing database or collection.
    namespaceParts.add(name);
  }

  public void popNamespace() {

    // Must follow a push. On an empty list this throws IndexOutOfBoundsException.
    namespaceParts.remove(namespaceParts.size() - 1);
  }

  public void enterEmptyStage() {

    // collapsed is sticky: exitEmptyStage never clears it.
    collapsed = true;
    emptyDepth++;
  }

  public void exitEmptyStage() {

    emptyDepth--;
  }

  public boolean isInEmptyStage() {

    // Nested empty stages are counted. The result is true while any enter lacks its matching exit.
    return emptyDepth > 0;
  }

  public boolean isCollapsed() {

    return collapsed;
  }

  /**
   * Enters a plan part whose execution failed (e.g. a shard reporting executionSuccess false); the
   * plan built from this context is then reported as failed.
   */
  public void disableErrorHandling() {

    failedDepth++;
    failedParts = true;
  }

  /**
   * Leaves the failed plan part entered by disableErrorHandling.
   */
  public void enableErrorHandling() {

    failedDepth--;
  }

  public boolean hasFailedParts() {

    return failedParts;
  }
}
