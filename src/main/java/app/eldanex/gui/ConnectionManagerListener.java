/*
 * Declares what the GUI asks of a central connection manager: choosing, opening and closing server
 * connections, creating and dropping databases, collections and indexes, working on a bucket's
 * files through a FileView, and filtering connections by shortcut action. Opening comes in two
 * shapes: one returns a Connection3 directly, the other returns a ListenableFuture to wait on.
 * Many operations identify their target by a Connection3 plus database and collection or bucket
 * names, while others take tree nodes. The interface also extends ToolContext, so an
 * implementation can stand in wherever that context is needed.
 */
package app.eldanex.gui;

import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesOptions;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import app.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.collections.ValidationSettings;
import app.utils.CollectionStats;
import app.utils.connman.ConnectMode;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ErrorReporter;
import t3.utils.connman.server.ServerAddress2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.gridfs.FileView;
import t3.utils.gridfs.GridFsEntry;
import t3.utils.gridfs.GridFsField;
import app.utils.mongo.DocumentOps;
import t3.utils.datefilter.ParseException2;
import t3.utils.mapreduce.ScriptRunner;
import app.utils.actions.ShortcutAction2;
import t3.utils.findquery.ToolContext;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.usermgmt.RoleUserManager;

public interface ConnectionManagerListener 
  extends ToolContext
{
  // Access to active connections
  Connection3 chooseConnection(boolean use40x);
  /**
   * Takes the same arguments as connectByIdAsync, but hands back the Connection3 itself instead of
   * a future.
   */
  Connection3 connectById(UUID connectionId, boolean use40x);
  /**
   * The future is a raw type, so the compiler does not check the type of the value it completes
   * with.
   */
  ListenableFuture connectByIdAsync(UUID connectionId, boolean use40x);
  /**
   * Takes only an id, without the use40x flag that connectById has.
   */
  Connection3 connectSaved(UUID connectionId);
  
  // Opening new connections
  Connection3 connectInfo(Connection4 connectionInfo);
  /**
   * Returns the Connection3 itself, while connectAsyncInfo takes the same two arguments and
   * returns a ListenableFuture.
   */
  Connection3 connectBlocking(
    Connection4 connectionInfo,
    ServerAddress2 serverAddress);

  ListenableFuture connectSavedAsync(UUID connectionID);
  ListenableFuture connectAsyncInfo(
    Connection4 connectionInfo,
    ServerAddress2 serverAddress);

  /**
   * Unlike the other opening methods it returns nothing; the ErrorReporter is passed in together
   * with the connection details, the address and a ConnectMode.
   */
  void startConnection(
    Connection4 connectionInfo,
    ErrorReporter parentWindow,
    ServerAddress2 serverAddress,
    ConnectMode connectMode);

  boolean disconnect(Connection3 connection);
  
  void refreshSelection(
    Connection3 connection,
    Object value);
  
  void applySettings();
  
  /**
   * These node lists are raw, so the compiler does not check their element types; callers must
   * pass the node kinds that the implementation expects.
   */
  void clearCollections(List treeNodes);
  void confirmDropCollections(List treeNodes);
  void dropCollections(List treeNodes);
  void renameCollection(CollectionNode3 collectionNode);
  void viewDocument(ViewNode collectionNode);
  
  /**
   * Every option is passed in one call. The collation is a raw Optional and may be empty, and
   * TimeSeriesOptions and ClusteredIndexOptions are the MongoDB driver's own option classes.
   */
  void createCollection(
    DatabaseNode databaseNode,
    String name,
    boolean addToProject,
    long capacity,
    long maxSize,
    String storageEngine,
    ValidationSettings validationOptions,
    Optional collation,
    boolean changeProfile,
    long expireAfterSeconds,
    TimeSeriesOptions timeSeries,
    ClusteredIndexOptions indexOptions,
    String aliasName);
  
  void addGridFsBucket(DatabaseNode databaseNode);
  
  void createDatabase(ConnectionNode connectionNode);
  
  void dropDatabases(List treeNodes);
  
  void dropIndexes(List treeNodes);
  
  void refreshIndexes(
    List nodes,
    boolean allConnections);

  /**
   * The collation arrives as a raw Function and afterSaved as a raw Consumer, so neither one's
   * argument or result types are checked at compile time.
   */
  void createIndex(
    Connection3 connection,
    String databaseName,
    String collectionName,
    IndexDefinition originalIndex,
    boolean addToProject,
    String newName,
    Function collation,
    Consumer afterSaved);
  
  void promptCreateIndex(
    Connection3 connection,
    String databaseName,
    String collectionName,
    String indexName,
    Function collation);
  
  void createCollectionWithOptions(
    Connection3 connection,
    String databaseName,
    String collectionName,
    Function collation);
  
  void createValidatedCollection(
    Connection3 connection,
    String databaseName,
    String collectionName,
    ValidationSettings original,
    Consumer oninvalidSettings);
  
  /**
   * Overrides the ToolContext declaration, narrowing the return type to DocumentField2; callers
   * must handle ParseException2.
   */
  @Override
  DocumentField2 createField(String expression) throws ParseException2;
  
  RoleUserManager getUserService();
  
  DocumentOps getDocumentOps();
  
  ScriptRunner getScriptRunner();
  
  CollectionStats toDbRefInfo(DocumentField field);
  
  /**
   * executeQuery and executeCommand share exactly this parameter list: the connection, the
   * database and bucket names, the FileView, a text, three ints and a GridFsField.
   */
  boolean executeQuery(
    Connection3 connection,
    String databaseName,
    String bucketName,
    FileView fileView,
    String text,
    int trim,
    int multiplyer,
    GridFsField field,
    int base);

  boolean executeCommand(
    Connection3 connection,
    String databaseName,
    String bucketName,
    FileView fileView,
    String text,
    int trim,
    int multiplyer,
    GridFsField field,
    int base);
  
  /**
   * The WithFlag forms swap text, trim and multiplyer for a file name, an onEdit flag and a start
   * and an end position, and keep every other parameter.
   */
  boolean executeQueryWithFlag(
    Connection3 connection,
    String databaseName,
    String bucketName,
    FileView fileView,
    String databaseFileName,
    boolean onEdit,
    int startPosition,
    int endPosition,
    GridFsField field,
    int base);
  
  boolean executeCommandWithFlag(
    Connection3 connection,
    String databaseName,
    String bucketName,
    FileView fileView,
    String databaseFileName,
    boolean onEdit,
    int startPosition,
    int endPosition,
    GridFsField field,
    int base);
  
  /**
   * The apply methods all address a bucket through the same first four parameters. They differ in
   * taking either a raw list of entries or a single GridFsEntry, plus optional target or flag
   * arguments.
   */
  void applyToItems(
    Connection3 connection,
    String databaseName,
    String bucketName,
    FileView fileView,
    List entries,
    String targetFolder);
  
  void applyItems(
    Connection3 connection,
    String databaseName,
    String bucketName,
    FileView fileView,
    List entries);
  
  void applyItemsWithFlags(
    Connection3 connection,
    String databaseName,
    String bucketName,
    FileView fileView,
    List entries,
    boolean addLabelSeparators,
    boolean firstId);
  
  void applyListing(
    Connection3 connection,
    String databaseName,
    String bucketName,
    FileView fileView,
    GridFsEntry entry);
  
  void applyListingWithTarget(
    Connection3 connection,
    String databaseName,
    String bucketName,
    FileView fileView,
    GridFsEntry entry,
    String fileName);
  
  /**
   * Takes only the FileView, so it is keyed to a view rather than to a connection or bucket.
   */
  void cancelOperation(FileView fileView);
  
  /**
   * Takes exactly the parameters of applyListingWithTarget but returns a boolean.
   */
  boolean checkListing(
    Connection3 connection,
    String databaseName,
    String bucketName,
    FileView fileView,
    GridFsEntry entry,
    String fileName);
  
  void resetConnections();
  
  /**
   * Returns a raw Collection, so the element type is not fixed by this declaration.
   */
  Collection getConnectionInfos();

  /**
   * hasConnectionFilter and getFilteredConnections are both keyed on a ShortcutAction2; the second
   * returns a raw List.
   */
  boolean hasConnectionFilter(ShortcutAction2 shortcutAction2);

  List getFilteredConnections(ShortcutAction2 shortcutAction2);
}
