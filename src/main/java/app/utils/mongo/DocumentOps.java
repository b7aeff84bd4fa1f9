package app.utils.mongo;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.utils.connman.Connection3;

/**
 * Per-backend document CRUD operations.
 */
public interface DocumentOps {

  /**
   * Streams the documents of {@code collectionName} to {@code f}.
   */
  void streamDocuments(Connection3 conn, String collectionName,
      BiConsumer<List, Date> f, Consumer<Throwable> err);

  /**
   * Updates a document of {@code collectionName} from {@code update}.
   */
  void updateDocument(Connection3 conn, String collectionName, String update,
      Consumer<String> f, Consumer<Throwable> err);

  /**
   * Deletes the documents whose {@code _id} is in {@code ids}.
   */
  void deleteDocuments(Connection3 conn, String collectionName, List ids,
      Consumer<Map> f, Consumer<Throwable> err);

  /**
   * Inserts {@code insert} as a new document in {@code collectionName}.
   */
  void insertDocument(Connection3 conn, String collectionName, String insert,
      Consumer f, Consumer<Throwable> err);

  /**
   * Name of the backend.
   */
  String backendName();

  /**
   * Variant of {@link #deleteDocuments(Connection3, String, List, Consumer, Consumer)} that runs
   * {@code onSuccess} once the documents are deleted.
   */
  void deleteDocumentsThen(Connection3 conn, String collectionName, List ids,
      Runnable onSuccess, Consumer<Throwable> onError);

  /**
   * Applies {@code update} to {@code id}'s document, subject to {@code cond}; a null
   * {@code cond} updates unconditionally, as {@link #updateUnconditional} does.
   */
  void updateIf(Connection3 conn, String collectionName, String id, String update,
      BooleanSupplier cond, Consumer<Boolean> f, Consumer<Throwable> err);

  /**
   * Wraps the single id in a one-element list, so a null id becomes a list holding null rather
   * than an empty delete.
   */
  default void deleteDocumentThen(Connection3 conn, String collectionName, String id,
                                  Runnable onSuccess, Consumer<Throwable> onError) {
    deleteDocumentsThen(conn, collectionName, Collections.singletonList(id), onSuccess, onError);
  }

  /**
   * Applies {@code update} to {@code id}'s document, consulting {@code conflictTask} on a conflict.
   */
  void replaceIf(Connection3 conn, String collectionName, String id, String update,
      BooleanSupplier conflictTask, Consumer<Boolean> f, Consumer<Throwable> err);

  /** Same as {@link #replaceIf}. */
  default void updateConditionally(Connection3 conn, String collectionName, String id, String update,
      BooleanSupplier conflictTask, Consumer<Boolean> f, Consumer<Throwable> err) {
    replaceIf(conn, collectionName, id, update, conflictTask, f, err);
  }

  /**
   * Deletes the named documents (e.g. stored functions) and runs {@code onSuccess} afterwards;
   * see {@link #deleteDocumentsThen}.
   */
  default void removeFunctions(Connection3 conn, String collectionName, List names,
      Runnable onSuccess, Consumer<Throwable> onError) {
    deleteDocumentsThen(conn, collectionName, names, onSuccess, onError);
  }

  /**
   * Applies {@code update} to {@code id}'s document unconditionally.
   */
  default void updateUnconditional(Connection3 conn, String collectionName, String id, String update,
      Consumer<Boolean> f, Consumer<Throwable> err) {
    // A null condition is what makes updateIf unconditional here, so implementations must treat
    // null as "always update".
    updateIf(conn, collectionName, id, update, null, f, err);
  }

  /**
   * Whether {@code update} may be applied to {@code id}'s document.
   */
  boolean canUpdate(Connection3 conn, String collectionName, String id, String update,
                    BooleanSupplier cond);
}
