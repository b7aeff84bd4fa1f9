/*
 * Acts as the controller between the main window and the MongoDB connection layer. It keeps the
 * list of root nodes that the window's tree shows, and adds or removes connection nodes as
 * connections open and close. Connect requests go through ConnectionManager2, either blocking on a
 * future or registering a callback, and any tree change is passed to the display thread.
 * Collection, database and index operations first confirm with a dialog or prompt, then run a task
 * object on a background thread through TaskRunner, paired with a callback that shares a result
 * holder with it. Refreshes record which tree paths are expanded, collapse the connection, and
 * restore those paths once the refreshed connection replaces the old node. GridFS file actions are
 * forwarded to GridFsFileActions, and dispose closes the open connections on a private pool.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.DBRef;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.TimeSeriesOptions;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionManagerListener;
import t3.eldanex.gui.collections.ValidationSettings;
import t3.eldanex.gui.credentials.manager.SshCredentials;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingLauncher;
import app.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.reschema.ReschemaAction;
import t3.eldanex.gui.schema.tools.controller.SchemaToolsController;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.jdbc.VeltaVioEditor;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.CollectionStats;
import app.utils.ConversionException;
import app.utils.FieldValueHandler;
import app.utils.FutureUtils;
import app.utils.MongoUtils;
import app.utils.NameValidator;
import app.utils.NamedThread;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionRefreshListener;
import app.model.ShareableResource;
import app.cache.ResourceCache;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionOpenSource;
import app.utils.connman.ProgressDialog;
import app.utils.connman.ConnectMode;
import app.utils.connman.ErrorReporter;
import app.utils.connman.SqlConnectionManager;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.version.ServerVersion;
import app.utils.mongo.DocumentOps;
import app.utils.mongo.MongoFunctionStore;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.MongoDocumentEditor;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.features.PolicyReader;
import t3.utils.gridfs.FileView;
import t3.utils.gridfs.GridFsEntry;
import t3.utils.gridfs.GridFsField;
import t3.utils.gridfs2.GridFsFileActions;
import app.utils.gui.NameInputDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.install4j.Install4jHelper;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.task.TaskRunner;
import t3.utils.importexport.ImportExportService;
import t3.utils.online.UpdateManager2;
import app.utils.online.updates.UpdateManager;
import app.utils.online.updates.UpdateObserver;
import t3.utils.ops.OperationController;
import t3.utils.datefilter.ParseException2;
import t3.utils.mapreduce.ScriptRunner;
import t3.utils.mapreduce.ScriptRunnerImpl;
import app.utils.settings.AppProperties;
import t3.utils.sqlexport.MigrationExporter;
import t3.utils.telemetry.TelemetryLogger;
import app.utils.tasks.ThreadPools;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.ReplicaSetNode;
import t3.utils.treeview.TreeItemData;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.widgets.SwtUtils;

/**
 * Implements the listener the window calls for connection, collection, database, index and GridFS
 * actions. Many public methods near the end only forward to the interface methods under other
 * names, so a change in behaviour belongs in the method they call.
 */
public class AppController implements ConnectionManagerListener {

	/**
	 * Root elements of the connection tree. The constructor hands this same list instance to the
	 * window as tree input, so adding or removing entries here changes what the tree shows after
	 * its next refresh. It is a raw list; getConnectionNodes filters it by type rather than
	 * assuming every entry is a ConnectionNode.
	 */
	private final List nodes = new ArrayList();
	final AppWindow appWindow;
	private final ConnectionManager2 connectionManager = ConnectionManager2.getInstance();
	private final SqlConnectionManager connectionEditors = SqlConnectionManager.getInstance();
	private final ExtendedJsonParser jsonParser = new ExtendedJsonParser();
	private final MongoDocumentEditor docsViewController;
	/**
	 * Every GridFS bucket-tab operation further down is forwarded to this one instance.
	 */
	private final GridFsFileActions queryOperations = new GridFsFileActions();
	private final RoleUserManager shellEngine = new RoleUserManager();
	private final OperationController preferences;
	private final ImportExportService dataOperations;
	private final MigrationExporter sqlExporter;
	private final DataMaskingLauncher dataMaskingTab;
	private final ReschemaAction dataImporter;
	private final SchemaToolsController schemaTools;
	private final DocumentOps indexHelper = new MongoFunctionStore();
	private final ScriptRunner scriptRunner = new ScriptRunnerImpl();
	/**
	 * Cached pool that is used here only to close connections, from disconnect and from dispose.
	 * Dispose shuts it down, so any later submit to it is rejected by the executor.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Connection ids that are marked as suppressed. They are only added, tested and cleared in
	 * this class, through suppressConnection, isSuppressed and clearSuppressed.
	 */
	private final Set suppressedConnections = new HashSet<>();
	/**
	 * Stays null when the policy file disables external requests, because the constructor then
	 * skips creating it.
	 */
	private UpdateManager2 onlineChecker = null;

	public AppController(AppWindow appWindow) {
		this.appWindow = appWindow;
		// The window needs this controller attached, and the node list set as tree input, before
		// anything else runs. Later nodes.add and nodes.remove calls therefore affect the tree the
		// window already shows.
		appWindow.attachContext(this);
		appWindow.setTreeInput(nodes);

		// Taken from the window before the services are built, because most of the services below
		// take it as a constructor argument.
		preferences = appWindow.getOperationController();
		// Runs before the services are created and uses connectionManager, which field
		// initialisation has already set by this point.
		initCredentialManager();
		dataOperations = new ImportExportService(preferences, ConnectionManager2.getInstance(), AppWindow::getShell);
		sqlExporter = new MigrationExporter(preferences, dataOperations, AppWindow::getShell);
		dataMaskingTab = new DataMaskingLauncher(AppWindow::getShell);
		dataImporter = new ReschemaAction(preferences, ConnectionManager2.getInstance(), AppWindow::getShell);
		schemaTools = new SchemaToolsController(preferences, AppWindow::getShell);
		// Built after dataOperations because it takes that service as its argument.
		docsViewController = new MongoDocumentEditor(dataOperations);
		if (PolicyReader.isExternalRequestsDisabled()) {
			// If External Requests are Disabled by Policy File
		} else {
			// The only place onlineChecker is assigned; it is skipped when the policy disables
			// external requests.
			onlineChecker = new UpdateManager2(appWindow.getTabs());
		}
		// The update observer is registered whatever the policy says. Only the online checker
		// depends on the policy.
		UpdateManager.getInstance().addObserver(new UpdateObserver(appWindow));
		// Hiding the splash screen is the last step of construction.
		Install4jHelper.hideSplashScreen();
	}

	/**
	 * Copies the create-collection form values onto the driver options. A capped flag of false
	 * still calls capped(false). Size and document limits apply only when capped and only when
	 * greater than zero: capped with size 0 and max 100 sets maxDocuments but leaves the size
	 * unset.
	 */
	private static void applyStorageOptions(
			CreateCollectionOptions opts, String storageEngineOptions,
			boolean capped, long size, long max,
			boolean isTimeSeries, long expireAfterSec,
			TimeSeriesOptions timeSeriesOptions
			) throws ParseException2 {
		opts.capped(capped);
		if (capped) {
			if (size > 0) opts.sizeInBytes(size);
			if (max > 0) opts.maxDocuments(max);
		}
		// The storage engine text is parsed as extended JSON and converted to a Document. A parse
		// failure escapes as ParseException2 to the caller. Text that parses to an empty document,
		// such as "{}", leaves the option unset.
		if (!Strings.isNullOrEmpty(storageEngineOptions)) {
			final ExtendedJsonParser jsonParser = new ExtendedJsonParser();
			final DocumentField2 options = jsonParser.parseSimple(storageEngineOptions, false);
			final Document storageEngineOptionsDoc = DocumentConverter.toDocument(options);
			if (!storageEngineOptionsDoc.isEmpty()) {
				opts.storageEngineOptions(storageEngineOptionsDoc);
			}
		}

		// When time series is chosen, both the time-series options and expireAfter are applied.
		// expireAfter is always given in seconds, whatever value expireAfterSec holds.
		if (isTimeSeries) {
			opts.timeSeriesOptions(timeSeriesOptions);
			opts.expireAfter(expireAfterSec, TimeUnit.SECONDS);
		}
	}

	/**
	 * Null settings add nothing. The validator is turned into JSON and parsed back into a plain
	 * Document. An empty validator returns before level and action are read, so their strings
	 * matter only when the validator has content. Those strings must be names the driver's
	 * fromString methods accept.
	 */
	private static void applyValidation(CreateCollectionOptions opts, ValidationSettings vs) {
		if (vs == null) {
			return;
		}
		final Document validator = Document.parse(vs.validator.toJson());
		if (vs.validator.isEmpty()) {
			return;
		}
		final ValidationOptions validationOptions = new ValidationOptions();
		validationOptions.validator(validator);
		validationOptions.validationLevel(ValidationLevel.fromString(vs.validationLevel));
		validationOptions.validationAction(ValidationAction.fromString(vs.validationAction));
		opts.validationOptions(validationOptions);
	}

	/**
	 * A reply counts as failed when it has no "ok" key or when ok is not exactly 1.0. For example
	 * {ok: 1.0} passes, while {ok: 0.0} and {} fail. getDouble casts the stored value, so a
	 * present "ok" must be a Double.
	 */
	public static boolean isFailedResult(Document result) {
		return !result.containsKey("ok")
				|| result.getDouble("ok").doubleValue() != 1.0;
	}

	/**
	 * Compares connections by identity (==), not equals, and returns the position of the first
	 * matching ConnectionNode. The result is -1 when there is none; disconnect and
	 * replaceConnection treat that as "not shown".
	 */
	private int indexOfNode(Connection3 con) {
		int n = nodes.size();
		for (int i = 0; i < n; i++) {
			final Object node = nodes.get(i);
			if (node instanceof ConnectionNode && ((ConnectionNode)node).getConnection() == con) {
				return i;
			}
		}
		return -1;
	}

	public int getNodeCount() {
		return nodes.size();
	}

	/**
	 * True only while the results view reports an open connection with this id.
	 */
	public boolean isConnected(UUID server) {
		return findConnection(server) != null;
	}

	public Connection3 findConnection(UUID server) {
		// The lookup runs on the display thread through SwtUtils and returns its result to the
		// caller. It asks the results view, not the nodes list, and yields null when the window or
		// its results view is absent.
		return (Connection3) SwtUtils.getFromDisplayThread(() -> {
			Connection3 ret = null;
			if (appWindow != null && appWindow.getResultsView() != null) {
				ret = appWindow.getResultsView().getConnectionById(server);
			}
			return ret;
		});
	}

	public List getNodes() {
		return nodes;
	}
	public List getConnectionNodes() {
		// Returns a new list built by Stream.toList, which is unmodifiable. It is a snapshot, so
		// later changes to nodes do not show up in a list already returned.
		return nodes.stream().filter(o -> o instanceof ConnectionNode).map(o -> (ConnectionNode)o).toList();
	}

	private void showConnection(final Connection3 connection, boolean isEnabled) {
		// Adds or reuses the tree node, then refreshes the data tabs. Both steps touch widgets, so
		// callers on other threads wrap this call in syncExec or asyncExec.
		addConnectionNode(connection, isEnabled);
		appWindow.refreshDataTabs();
	}

	@Override
	public Connection3 chooseConnection(boolean isEnabled) {
		// Opens the connection manager without showing the connect dialog first.
		return connectWithPrompt(isEnabled, false);
	}

	public Connection3 connectById(UUID id) {
		// Same as connectById(id, false).
		return connectById(id, false);
	}

	@Override
	public Connection3 connectById(UUID id, boolean incremental) {
		// Passes incremental as the third argument of connectOrWait, where it is used as the
		// tree-enabled flag for the shown connection.
		return connectOrWait(id, true, incremental);
	}

	/**
	 * Connects to the first saved connection (in tree order) with the given name, the way
	 * connectById does; null when no saved connection has that name.
	 */
	public Connection3 connectByName(String name, boolean incremental) {
		// Walks the saved connections in sorted order and makes sure each one's content is cached
		// before reading it. Entries whose resource is not a Connection4 are skipped.
		// Objects.equals means a null name matches a connection whose name is also null.
		for (Object stored : connectionManager.getResourceCache().loadSortedConnections()) {
			ShareableResource resource = ResourceCache.INSTANCE.ensureResourceContentIsCached((ShareableResource) stored);
			if (resource != null && resource.getResource() instanceof Connection4
					&& Objects.equals(name, ((Connection4) resource.getResource()).getName())) {
				return connectById(resource.getMetadataUuid(), incremental);
			}
		}
		return null;
	}

	@Override
	public ListenableFuture connectByIdAsync(UUID id, boolean incremental) {
		// Always connects with isConnecting true and tags the attempt as
		// RECENT_CONNECTION_WELCOME_TAB, whatever screen asked for it.
		return startConnect(id, true, incremental, ConnectMode.RECENT_CONNECTION_WELCOME_TAB);
	}

	@Override
	public Connection3 connectSaved(UUID con) {
		// When no saved connection has this id, the cast of null passes and connectBlocking
		// returns null.
		return connectBlocking((Connection4)this.connectionManager.findConnection(con), null);
	}

	@Override
	public Connection3 connectInfo(Connection4 connection) {
		return connectBlocking(connection, null);
	}

	@Override
	public Connection3 connectBlocking(Connection4 connection, ServerAddress2 address) {
		// Blocks the calling thread until the connect future completes. Cancellation, an execution
		// failure and interruption are each logged and all return null. Unlike connectOrWait, this
		// method does not call showConnection itself.
		Connection3 ret = null;
		if (connection == null) {
			return null;
		}
		// connectAsyncInfo may return null, in which case the result stays null.
		final ListenableFuture future = connectAsyncInfo(connection, address);
		if (future != null) {
			try {
				ret = (Connection3) future.get();
			} catch (CancellationException e) {
				Logger.error(e);
			} catch (ExecutionException e) {
				Logger.error(e);
			} catch (InterruptedException e) {
				Logger.error(e);
			}
		}
		return ret;
	}

	@Override
	public ListenableFuture connectSavedAsync(UUID con) {
		return connectAsyncInfo((Connection4)this.connectionManager.findConnection(con), null);
	}

	@Override
	public ListenableFuture connectAsyncInfo(Connection4 connection, ServerAddress2 address) {
		// A progress dialog on the main shell is created and told which connection it is for. It
		// is passed to the manager with ConnectMode.CONNECT; address may be null.
		final ProgressDialog progressTracker = this.connectionManager.createProgressDialog(AppWindow.getShell());
		progressTracker.setConnectingTo(connection);
		return this.connectionManager.connectWithTracker(connection, ConnectMode.CONNECT, progressTracker, address);
	}

	@Override
	public void startConnection(final Connection4 connection, final ErrorReporter reporter, final ServerAddress2 address, final ConnectMode connectMode) {
		// If the connection is already open, it is logged as a successful connect and shown again
		// without connecting a second time.
		final Connection3 existing = findConnection(connection.getId());
		if (existing != null) {
			TelemetryLogger.INSTANCE.logConnected(connection, connectMode, true);
			showConnection(existing, true);
			return;
		}

		// The connect runs on its own named thread. Every widget call inside it therefore goes
		// through Display.syncExec, and the worker waits until the UI step has finished.
		final Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					final Connection4 resolved = AppController.this.connectionManager.prepareConnection(connection, AppWindow.getShell());
					// A null prepared connection is logged as a failed connect, and nothing is
					// shown.
					if (resolved == null) {
						TelemetryLogger.INSTANCE.logConnected(connection, connectMode, false);
						return;
					}
					// When connect returns null, nothing is shown and no telemetry is logged.
					Connection3 con = AppController.this.connectionManager.getConnector().connect(resolved, reporter, address);
					if (con != null) {
						// The reporter's silent state is read only after connect returns. A silent
						// reporter means the new connection is closed at once and counted as
						// failed, even when the close itself throws.
						if (reporter.isSilent()) {
							try {
								con.close();
							} catch (final Exception e) {
								Display.getDefault().syncExec(() -> MessageDialogs.showError(AppWindow.getShell(), "Error Closing Cancelled Connection", e));
							} finally {
								TelemetryLogger.INSTANCE.logConnected(connection, connectMode, false);
							}
						} else {
							TelemetryLogger.INSTANCE.logConnected(connection, connectMode, true);
							// The worker waits here until the node has been added and the data
							// tabs refreshed on the display thread.
							Display.getDefault().syncExec(() -> showConnection(con, true));
						}
					}
				} catch (final ConnectionException e) {
					TelemetryLogger.INSTANCE.logConnected(connection, connectMode, false);
					if (reporter.isSilent()) {
						Logger.debug(e);
					} else {
						Display.getDefault().syncExec(() -> MessageDialogs.showError(AppWindow.getShell(), "Error Connecting to Replica Member", e.getMessage()));
					}
				} catch (final Exception e) {
					TelemetryLogger.INSTANCE.logConnected(connection, connectMode, false);
					if (reporter.isSilent()) {
						Logger.debug(e);
					} else {
						Display.getDefault().syncExec(() -> MessageDialogs.showError(AppWindow.getShell(), "Error Connecting", e));
					}
				}
			}
		};
		new NamedThread(task, "AppController::connect").start();
	}

	@Override
	public boolean disconnect(Connection3 connection) {
		// Only connections that have a node in the tree can be disconnected; the result is false
		// otherwise.
		final int index = indexOfNode(connection);
		if (index < 0) {
			return false;
		}
		// Telemetry records the disconnect before the tabs are asked to close, so it is logged
		// even when the window refuses to close them.
		TelemetryLogger.INSTANCE.logDisconnected(connection.getInfo());
		// The node is removed only when the window agrees to close every tab of this connection.
		// Otherwise the connection stays open and listed, and the result is false.
		if (this.appWindow.closeConnectionTabs(connection)) {
			nodes.remove(index);

			Logger.debug("Closing " + connection.getInfo().getName());
			// Closing runs on the controller's pool so the display thread does not wait for it.
			// Dispose gives these submitted closes up to five seconds.
			executor.submit(() -> {
				this.connectionManager.closeConnection(connection);
			});

			this.appWindow.setTreeEnabled(true);
			return true;
		}

		return false;
	}

	@Override
	public void refreshSelection(final Connection3 connection, final Object item) {
		// Uses a fresh session factory from the window as the error reporter for this refresh.
		refreshWithOptions(connection, item, this.appWindow.createSessionFactory());
	}

	@Override
	public void applySettings() {
		// The same date display timezone property is applied to both the BSON display pattern and
		// the JSON parser zone.
		BsonUtils.setDatePattern(AppProperties.getInstance().getDateDisplayTz());
		ExtendedJsonParser.setZone(AppProperties.getInstance().getDateDisplayTz());
	}

	@Override
	public void clearCollections(List nodes) {
		// Null or empty input does nothing. Every entry is cast to CollectionNode3, and the first
		// entry's connection is used for all of them.
		if (nodes == null || nodes.isEmpty()) {
			return;
		}

		Connection3 connection = ((CollectionNode3) nodes.get(0)).getConnection();
		if (connection == null) {
			MessageDialogs.showWarning(AppWindow.getShell(), "Clear Collection",
					"No connection found");
			return;
		}
		int reply;
		// One node gets a dialog that names the collection; several nodes get a count. Button 0 is
		// the clear button, so any other reply, including closing the dialog, cancels.
		if (nodes.size() == 1) {
			reply = MessageDialogs.showMessage(AppWindow.getShell(), "Clear Collection",
					"Clear collection\n" + ((CollectionNode3) nodes.get(0)).getDatabaseName() + "."
							+ ((CollectionNode3) nodes.get(0)).getName() + "\non\n" + connection.getHostDescription()
							+ " ?\n\nThis operation will remove all documents in the collection, though existing index definitions will be preserved. It cannot be undone.",
							3, new String[] { "&Clear Collection", "&Cancel" }, 0);
		} else {
			reply = MessageDialogs.showMessage(AppWindow.getShell(), "Clear Collections",
					"Clear " + nodes.size() + " collections" + "\non\n" + connection.getHostDescription()
					+ " ?\n\nThis operation will remove all documents in the collection, though existing index definitions will be preserved. It cannot be undone.",
					3, new String[] { "&Clear Collections", "&Cancel" }, 0);
		}

		if (reply != 0) {// 0 for yes
			return;
		}
		// This list is shared by the task and its callback. The task fills it while it runs on its
		// thread, and the callback reads it afterwards.
		final ArrayList reportEntries = new ArrayList<>();
		final ClearCollectionsTask action = new ClearCollectionsTask(this, nodes, reportEntries);

		TaskRunner.startThread(action, null,
				new ClearCollectionsCallback(this, reportEntries));
	}

	@Override
	public void confirmDropCollections(List nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		// Anything other than a CollectionNode3 is treated as a view for wording, while the
		// connection is read through DatabaseObjectNode, which every node must therefore be.
		final String collectionType = nodes.get(0) instanceof CollectionNode3 ? "collection" : "view";
		Connection3 connection = ((DatabaseObjectNode) nodes.get(0)).getConnection();
		if (connection == null) {
			MessageDialogs.showWarning(AppWindow.getShell(), "Drop Collection",
					"No connection found");
			return;
		}
		// Collections get a warning that also mentions documents, index definitions and history;
		// views get the short warning. The noun is pluralised through TextUtils2 when more than
		// one node is selected.
		String warning = "";
		if (nodes.get(0) instanceof CollectionNode3) {
			warning += "This operation will remove the "
					+ (nodes.size() == 1 ? collectionType : TextUtils2.addPluralSuffix(collectionType))
					+ " including all documents, index definitions, Collection History. It cannot be undone.";
		} else {
			warning = "This operation will remove the "
					+ (nodes.size() == 1 ? collectionType : TextUtils2.addPluralSuffix(collectionType))
					+ ". It cannot be undone.";
		}

		int reply;
		if (nodes.size() == 1) {
			reply = MessageDialogs.showMessage(AppWindow.getShell(),
					"Drop " + StringUtils.capitalize(collectionType),
					"Drop " + collectionType + "\n" + ((DatabaseObjectNode) nodes.get(0)).getDatabaseName() + "."
							+ ((DatabaseObjectNode) nodes.get(0)).getName() + "\non\n" + connection.getHostDescription()
							+ " ?\n\n" + warning,
					3, new String[] { "&Drop " + StringUtils.capitalize(collectionType), "&Cancel" }, 0);
		} else {
			reply = MessageDialogs.showMessage(AppWindow.getShell(),
					"Drop " + StringUtils.capitalize(collectionType),
					"Drop " + nodes.size() + " " + TextUtils2.addPluralSuffix(collectionType)
					+ "\non\n" + connection.getHostDescription() + " ?\n\n" + warning,
					3, new String[] { "&Drop " + TextUtils2.addPluralSuffix(collectionType), "&Cancel" }, 0);
		}

		// Reply 0 is the drop button; anything else returns without dropping.
		if (reply != 0) {// 0 for yes
			return;
		}
		dropCollections(nodes);
	}

	@Override
	public void dropCollections(List nodes) {
		// No confirmation is shown here. confirmDropCollections calls this only after the user
		// agrees, while a direct caller drops at once.
		final ArrayList reportEntries = new ArrayList();
		final DropCollectionsTask action = new DropCollectionsTask(this, nodes, reportEntries);

		// The callback receives the node list as well as the report, unlike the clear-collections
		// callback.
		TaskRunner.startThread(action, null, new DropCollectionsCallback(this, reportEntries, nodes));
	}

	@Override
	public void renameCollection(CollectionNode3 collectionNode) {
		// A null node does nothing. A missing database node or connection is reported through
		// onCollectionError instead of a dialog.
		if (collectionNode == null) {
			return;
		}
		final DatabaseNode databaseNode = collectionNode.getDatabaseNode();
		if (databaseNode == null) {
			appWindow.onCollectionError(new Exception("Couldn't determine database of this collection"));
			return;
		}
		final Connection3 connection = collectionNode.getConnection();
		if (connection == null) {
			appWindow.onCollectionError(new Exception("Currently not connected"));
			return;
		}
		final String message = "Rename collection\n" + collectionNode.getDatabaseName() + "." + collectionNode.getName()
				+ "\non\n" + connection.getHostDescription()
				+ " ?\n\nWarning:\nYou cannot use renaming with sharded and time-series collections.\n\nWarning:\nThis operation obtains a global write lock and\nwill block other operations until it has completed.\n";
		final InputDialog dialog = new InputDialog(AppWindow.getShell(), "Rename Collection", message,
				collectionNode.getName(), null);
		// JFace returns 0 for OK, so a cancelled or closed dialog returns here.
		if (dialog.open() != 0) {
			return;
		}
		// The entered name is passed to the task without any check in this method.
		final String newCollectionName = dialog.getValue();
		final RenameCollectionTask task = new RenameCollectionTask(this, connection, databaseNode, collectionNode, newCollectionName);
		TaskRunner.startThread(task, null, new RenameCollectionCallback(this, collectionNode, newCollectionName, connection, databaseNode));
	}

	@Override
	public void viewDocument(ViewNode collectionNode) {
		// Forwards the node and the window to DocumentViewer.renameView.
		DocumentViewer.renameView(appWindow, collectionNode);
	}
	
	@Override
	public void createCollection(DatabaseNode databaseNode, String collectionName, boolean hasIdIndex,
			long sizeLimit, long docLimit,
			String storageEngineOptions,
			ValidationSettings validationSettings,
			Optional collationOptions, boolean timeSeries, long expireAfterSec,
			TimeSeriesOptions timeSeriesOptions, ClusteredIndexOptions clusteredIndexOptions, 
			String mapEntryTitle
		) {
		// Null input does nothing. A missing connection node or an unconnected node is reported
		// through onCollectionError.
		if (databaseNode == null) {
			return;
		}
		ConnectionNode connectionNode = databaseNode.getConnectionNode();
		if (connectionNode == null) {
			appWindow.onCollectionError(new Exception("No connection found"));
			return;
		}
		Connection3 connection = connectionNode.getConnection();
		if (connection == null) {
			appWindow.onCollectionError(new Exception("Currently not connected"));
			return;
		}
		// All options are assembled on the calling thread before any server call. A
		// storage-options parse error stops here with a generic message.
		final CreateCollectionOptions opts = new CreateCollectionOptions();
		try {
			applyStorageOptions(opts, storageEngineOptions, hasIdIndex, sizeLimit, docLimit, timeSeries, expireAfterSec, timeSeriesOptions);
		} catch (ParseException2 e) {
			appWindow.onCollectionError(new Exception("Invalid storage engine configuration."));
			return;
		}
		// Validation options are added only for servers at version 3.2 or later; older servers get
		// a collection without a validator.
		if (connection.isAtLeast(ServerVersion.of(3, 2))) {
			applyValidation(opts, validationSettings);
		}
		// If the collation document cannot be converted, the error is logged and null is set as
		// the collation, so creation still goes ahead.
		collationOptions.ifPresent((Consumer<Document>) optsDocument -> {
			Collation collation = null;
			try {
				collation = MongoUtils.toCollation(optsDocument);
			} catch (ConversionException ex) {
				Logger.error("[Add Collection] Unexpected error when parsing collation options from CollationOptionsComposite.");
			}
			opts.collation(collation);
		});
		
		if (clusteredIndexOptions != null) {
			opts.clusteredIndexOptions(clusteredIndexOptions);
		}
		// With no executor given, supplyAsync runs on the common fork-join pool. A failure in
		// creation skips listIndexes and reaches whenComplete as the error, with indexes null.
		// Otherwise the index list reaches it with a null error.
		CompletableFuture.supplyAsync(() -> {
			return createCollectionInternal(databaseNode, collectionName, connection, opts); // return type is MongoCollection
		}).thenApply((collectionCreated) -> {
			return listIndexes(collectionCreated);
		}).whenComplete((indexes, error) -> {
			onCollectionCreated(indexes, error, databaseNode, collectionName, hasIdIndex, connection, mapEntryTitle);
		});
	}

	@Override
	public void addGridFsBucket(DatabaseNode database) {
		// An invalid filter means the user cancelled or there was no connection, and the error has
		// already been shown.
		BookmarkViewerFilter filter = promptGridFsBucket(database);	

		if (!filter.isValid()) {
			return;
		}
		Connection3 connection = filter.getConnection();
		String bucketName = filter.getBucketName();
		// The bucket is created on the task thread, and then AddCollectionTask runs with the
		// database, bucket name and connection.
		TaskRunner.startThread(new CreateGridFsBucketTask(this, connection, database, bucketName), null, new AddCollectionTask(this, database, bucketName, connection));
	}

	private BookmarkViewerFilter promptGridFsBucket(DatabaseNode database) {
		// Each early return gives an invalid filter; the errors are shown in dialogs here.
		if (database == null) {
			return new BookmarkViewerFilter();
		}
		ConnectionNode connectionNode = database.getConnectionNode();
		if (connectionNode == null) {
			MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket", "No connection found");
			return new BookmarkViewerFilter();
		}
		Connection3 connection = connectionNode.getConnection();
		if (connection == null) {
			MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket", "Currently not connected");
			return new BookmarkViewerFilter();
		}
		String bucketName;
		// The dialog reopens, with an empty field each time, until a name passes
		// isAvailableBucketName or the user cancels. For example, "fs" in a database that already
		// holds "fs.files" shows an error and asks again.
		do {
			InputDialog dialog = new InputDialog(AppWindow.getShell(), "Add GridFS Bucket", "Bucket Name", "", null);
			if (dialog.open() != 0) {
				return new BookmarkViewerFilter();
			}
			bucketName = dialog.getValue();
		} while (!this.isAvailableBucketName(database, bucketName));
		return new BookmarkViewerFilter(connection, bucketName);
	}

	private boolean isAvailableBucketName(DatabaseNode database, String bucketName) {
		// The name validator runs first; its message, if any, is shown and the name rejected.
		Optional error = NameValidator.validateBucketName(bucketName);
		if (error.isPresent()) {
			MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket", (String) error.get());
			return false;
		}
		// A bucket counts as taken when either its ".chunks" or its ".files" collection or view
		// exists.
		if (database.hasCollectionOrView(bucketName + ".chunks") || database.hasCollectionOrView(bucketName + ".files")) {
			MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket", "A bucket '" + bucketName + "' already exists!");
			return false;
		}
		return true;
	}

	@Override
	public void createDatabase(ConnectionNode conNode) {
		// A null node does nothing. A node without a connection reports through
		// onAddDatabaseFailed.
		if (conNode == null) {
			return;
		}
		Connection3 con = conNode.getConnection();
		if (con == null) {
			appWindow.onAddDatabaseFailed(new Exception("Currently not connected"));
			return;
		}
		// Characters a database name may not contain. The first string includes a space, so "my
		// db" and "my.db" are both rejected.
		final String noAllowed1 = "/\\.\" $";
		final String noAllowed2 = "*<>:|?";
		String initialDbName = "";
		// The existing names are read once, before the loop. A database created elsewhere while
		// the dialog is open is not caught by the duplicate check.
		final List databaseNames = con.getDatabaseNames();
		// The dialog reopens with the last entered name after each warning. Checks run in order:
		// empty or longer than 63 characters (for example a 64-character name), illegal
		// characters, then an existing name. Only a name passing all three leaves the loop.
		do {
			final NameInputDialog dialog = new NameInputDialog(AppWindow.getShell(), initialDbName);
			if (dialog.open() != 0) {
				return;
			}
			initialDbName = dialog.getValue();
			if (Strings.isNullOrEmpty(initialDbName) || initialDbName.length() > 63) {
				MessageDialog.openWarning(AppWindow.getShell(), "Illegal Database Name", initialDbName
						+ "\n\nMongoDB database names must not be empty or longer than 63 characters.");
			} else if (StringUtils.containsAny(initialDbName, noAllowed1 + noAllowed2)) {
				MessageDialog.openWarning(AppWindow.getShell(), "Illegal Database Name",
						initialDbName
						+ "\n\nThe database name contains illegal characters. MongoDB database names must not contain the following characters:\n\n"
						+ noAllowed1 + noAllowed2);
			} else if (databaseNames.contains(initialDbName)) {
				MessageDialog.openWarning(AppWindow.getShell(), "Duplicate Database Name",
						"A database with name '" + initialDbName + "' already exists.");
			} else {
				break;
			}
		} while (true);

		final String dbName = initialDbName;
		// The task opens the database on its own thread, and ShowFrameTask then runs with the
		// connection node and the chosen name.
		final OpenDatabaseTask action = new OpenDatabaseTask(this, con, dbName);
		TaskRunner.startThread(action, null,
				new ShowFrameTask(this, conNode, dbName));
	}

	@Override
	public void dropDatabases(List nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return;
		}

		// Every entry is cast to DatabaseNode, and the first entry's connection is used for the
		// whole batch.
		Connection3 connection = ((DatabaseNode) nodes.get(0)).getConnection();
		if (connection == null) {
			MessageDialogs.showWarning(AppWindow.getShell(), "Drop Databases",
					"No connection found");
			return;
		}

		int reply;
		if (nodes.size() == 1) {
			reply = MessageDialogs.showMessage(AppWindow.getShell(), "Drop Database", "Drop database\n"
					+ ((DatabaseNode) nodes.get(0)).getName() + "\non\n" + connection.getHostDescription()
					+ " ?\n\nThis operation cannot be undone.", 3,
					new String[] { "&Drop Database", "&Cancel" }, 0);
		} else {
			reply = MessageDialogs.showMessage(AppWindow.getShell(), "Drop Databases",
					"Drop " + nodes.size() + " databases\non\n"
							+ connection.getHostDescription() + "?\n\nThis operation cannot be undone.", 3,
					new String[] { "&Drop Databases", "&Cancel" }, 0);
		}

		if (reply != 0) {// 0 for yes
			return;
		}
		final ArrayList reportEntries = new ArrayList();
		final DropDatabasesTask action = new DropDatabasesTask(this, nodes, reportEntries);
		// The callback gets both the shared report list and the nodes that were dropped.
		TaskRunner.startThread(action, null, new DropDatabasesCallback(this, reportEntries, nodes));
	}

	@Override
	public void dropIndexes(List indexes) {
		// Null or empty input does nothing. The dialog names the index when one is selected and
		// counts them otherwise.
		if (indexes == null || indexes.isEmpty()) {
			return;
		}

		int reply;
		if (indexes.size() == 1) {
			reply = MessageDialogs.showMessage(AppWindow.getShell(), "Drop Index",
					"Drop index " + ((IndexNode) indexes.get(0)).getIndexName() + " ?"
							+ "\n\nThis operation cannot be undone.",
							3, new String[] { "&Drop Index", "&Cancel" }, 0);
		} else {
			reply = MessageDialogs.showMessage(AppWindow.getShell(), "Drop indexes",
					"Drop " + indexes.size()
					+ " indexes?" + "\n\nThis operation cannot be undone.",
					3, new String[] { "&Drop indexes", "&Cancel" }, 0);
		}

		if (reply == 0) {// 0 for yes
			final ArrayList reportEntries = new ArrayList();
			final DropIndexesTask action = new DropIndexesTask(this, indexes, reportEntries);
			// ListUpdateTask reads the report entries that DropIndexesTask fills.
			TaskRunner.startThread(action, null, new ListUpdateTask(this, reportEntries));
		} else {
			return;
		}
	}
	
	@Override
	public void refreshIndexes(List indexes, boolean isHidden) {
		// There is no empty check, so the list must hold at least one IndexNode. The first node's
		// connection is used for all of them.
		Connection3 con = ((IndexNode) indexes.get(0)).getConnection();
		// The same task both hides and unhides, as chosen by isHidden. ShowIndexTask runs after it
		// with the same connection and indexes.
		final HideIndexTask action = new HideIndexTask(this, indexes, con, isHidden);
		TaskRunner.startThread(action, null, new ShowIndexTask(this, con, indexes));
	}

	@Override
	public void createIndex(Connection3 connection, String dbName,
			String colName, IndexDefinition indexDefinition, boolean isUnique, String version, Function postAction, Consumer postFailure) {
		// Get index keys from index definition
		final Document indexKeys = DocumentConverter.toDocument(indexDefinition.getKeys());
		
		// Get index options from index definition
		IndexOptions indexOptions;
		try {
			indexOptions = indexDefinition.toIndexOptions();
		} catch (Exception e) {
			postFailure.accept(new IllegalStateException("The input provided contains invalid parameters. Please make sure you have entered valid parameters"));
			return;			
		}
		
		createIndexInternal(connection, dbName, colName, indexKeys, indexOptions, isUnique, version, postAction, postFailure);
	}

	@Override
	public void promptCreateIndex(final Connection3 connection, String dbName, String colName, String version, Function postAction) {
		// Single-element array used as a holder. IndexFormTask stores the definition in it on its
		// thread, and IndexInfoTask reads it afterwards.
		final IndexDefinition[] indexDefinition = new IndexDefinition[1];
		final IndexFormTask discoverIndexesTask = new IndexFormTask(this, indexDefinition, connection, dbName, colName, version);
		TaskRunner.startThread(discoverIndexesTask, null, new IndexInfoTask(this, indexDefinition, postAction));
	}

	@Override
	public void createCollectionWithOptions(Connection3 connection, String databaseName, String collectionName, Function postActionWithOptions) {
		final ValidationSettings validationSettings = new ValidationSettings();
		// The settings object starts empty, is filled by the load task, and is then passed with
		// the post action to RefreshCollectionTask.
		TaskRunner.startThread(new LoadCollectionOptionsTask(this, connection, databaseName, collectionName, validationSettings), null, new RefreshCollectionTask(this, validationSettings, postActionWithOptions));
	}

	@Override
	public void createValidatedCollection(Connection3 connection, String databaseName, String collectionName,
			ValidationSettings validationSettings, Consumer postFailure) {

		// Creation runs on a task thread. The callback receives postFailure so it can report a
		// failure.
		final CreateValidatedCollectionTask action = new CreateValidatedCollectionTask(this, connection, databaseName, collectionName, validationSettings);
		TaskRunner.startThread(action, null, new CreateValidatedCollectionCallback(this, postFailure));
	}

	@Override
	public DocumentField2 createField(String simpleJson) throws ParseException2 {
		// Parses with the second argument set to true, whereas applyStorageOptions passes false
		// for the storage engine text.
		return this.jsonParser.parseSimple(simpleJson, true);
	}

	@Override
	public RoleUserManager getUserService() {
		return this.shellEngine;
	}

	@Override
	public DocumentOps getDocumentOps() {
		return this.indexHelper;
	}

	@Override
	public ScriptRunner getScriptRunner() {
		return this.scriptRunner;
	}

	@Override
	public CollectionStats toDbRefInfo(DocumentField field) {
		// Without a DBRef value the result is (null, "", ""). A field typed DBREF whose value is
		// not a DBRef gives the same default.
		CollectionStats info = new CollectionStats(null, "", ""); // default in case anything goes wrong, for instance if the value for the field is not a DBRef object
		if (field.getType() != FieldType.DBREF) {
			return info;
		}
		Object value = field.getValue();
		if (!(value instanceof DBRef)) {
			return info;
		}
		DBRef dbRef = (DBRef) value;
		// first holds the referenced id, second the database name and third the collection name,
		// all read directly from the DBRef.
		info.first = dbRef.getId();
		info.second = dbRef.getDatabaseName();
		info.third = dbRef.getCollectionName();
		return info;
	}

	@Override
	public boolean executeQuery(Connection3 connection, String databaseName, String bucket,
			FileView fileBrowser, String fileName, int pageNumber,
			int pageSize, GridFsField sortField, int sortDirection) {
		return this.queryOperations.searchByName(connection, databaseName, bucket, fileBrowser, fileName, pageNumber, pageSize, sortField, sortDirection);
	}

	@Override
	public boolean executeCommand(Connection3 connection, String databaseName, String bucket,
			FileView fileBrowser, String fileId, int pageNumber, int pageSize, GridFsField sortField,
			int sortDirection) {
		return this.queryOperations.findById(connection, databaseName, bucket, fileBrowser, fileId, pageNumber, pageSize, sortField, sortDirection);

	}

	@Override
	public boolean executeQueryWithFlag(Connection3 connection, String databaseName, String bucket,
			FileView fileBrowser, String rangeOption, boolean useLastUploadDate, int pageNumber,
			int pageSize, GridFsField sortField, int sortDirection) {
		return this.queryOperations.findByUploadDate(connection, databaseName, bucket, fileBrowser, rangeOption, useLastUploadDate, pageNumber, pageSize, sortField, sortDirection);

	}

	@Override
	public boolean executeCommandWithFlag(Connection3 connection, String databaseName, String bucket,
			FileView fileBrowser, String option, boolean ascending, int pageNumber, int pageSize,
			GridFsField sortField, int sortDirection) {
		return this.queryOperations.findBySize(connection, databaseName, bucket, fileBrowser, option, ascending, pageNumber, pageSize, sortField, sortDirection);
	}

	@Override
	public void applyToItems(Connection3 connection, String databaseName, String bucket,
			FileView fileBrowser, List items, String targetDir) {
		this.queryOperations.downloadFiles(connection, databaseName, bucket, fileBrowser, items, targetDir);
	}

	@Override
	public void applyItems(Connection3 connection, String databaseName, String bucket,
			FileView fileBrowser, List items) {
		this.queryOperations.deleteFiles(connection, databaseName, bucket, fileBrowser, items);
	}

	@Override
	public void applyItemsWithFlags(Connection3 connection, String databaseName, String bucket,
			FileView fileBrowser, List items, boolean ignoreErrors, boolean replace) {
		this.queryOperations.uploadFiles(connection, databaseName, bucket, fileBrowser, items, ignoreErrors, replace);
	}

	@Override
	public void applyListing(Connection3 connection, String databaseName, String bucket,
			FileView fileBrowser, GridFsEntry entry) {
		this.queryOperations.openFile(connection, databaseName, bucket, fileBrowser, entry);
	}

	@Override
	public void applyListingWithTarget(Connection3 connection, String databaseName, String bucket,
			FileView fileBrowser, GridFsEntry entry, String nameNew) {
		this.queryOperations.renameFile(connection, databaseName, bucket, fileBrowser, entry, nameNew);
	}

	@Override
	public void cancelOperation(FileView fileBrowser) {
		this.queryOperations.cancelOperation(fileBrowser);
	}

	@Override
	public boolean checkListing(Connection3 connection, String databaseName, String bucket,
			FileView fileBrowser, GridFsEntry entry, String newMimeType) {
		return this.queryOperations.updateMetadata(connection, databaseName, bucket, fileBrowser, entry, newMimeType);
	}

	@Override
	public void resetConnections() {
		// Despite the name, the only effect is clearing the connection manager's progress count.
		this.connectionManager.clearProgressCount();
	}

	@Override
	public Collection getConnectionInfos() {
		// Returns whatever the manager reports as visible connections.
		return this.connectionManager.getVisibleConnections();
	}

	@Override
	public boolean hasConnectionFilter(ShortcutAction2 action) {
		return !getFilteredConnections(action).isEmpty();
	}

	@Override
	public List getFilteredConnections(ShortcutAction2 action) {
		// Only actions listed in QUICK_CONNECT_SHORTCUTS have connection lists; any other action
		// gets an empty immutable list.
		if (!ConnectionManager2.QUICK_CONNECT_SHORTCUTS.contains(action)) {
			return Collections.emptyList();
		}
		return this.connectionManager.getConnectionsByType(action);
	}

	public Connection3 connectWithPrompt(boolean isEnabled, boolean showConnectDialog) {
		// Opens the manager with no connection preselected and with editing allowed.
		return openConnectionDialog(isEnabled, showConnectDialog, null, true);
	}

	/**
	 * Opens the connection manager (with the given connection chosen, editable when allowEdit) and
	 * shows the connection the user connects to.
	 */
	public Connection3 openConnectionDialog(boolean isEnabled, boolean showConnectDialog, Connection4 connection, boolean allowEdit) {
		// The manager gets findConnection as its id-to-open-connection lookup. A null result, as
		// when the window is closed without connecting, shows nothing.
		final Connection3 ret = (Connection3) this.connectionManager.openWindow(AppWindow.getShell(), (Function<UUID, Connection3>) this::findConnection, showConnectDialog, connection, allowEdit);
		if (ret != null) {
			showConnection(ret, isEnabled);
		}
		return ret;
	}

	public void connectPrompted() {
		// Shows the connect dialog and leaves the tree enabled.
		connectWithPrompt(true, true);
	}

	/** Shows the connection dialog and connects to the chosen connection. */
	public Connection3 connectPrompted(boolean isEnabled) {
		return connectWithPrompt(isEnabled, true);
	}

	public Connection3 connectOrWait(UUID id, boolean isConnecting, boolean isEnabled) {
		// An already open connection is returned as it is, without being shown again.
		final Connection3 existing = findConnection(id);
		if (existing != null) {
			return existing;
		}
		final ListenableFuture future = connectAsyncOrWait(id, isConnecting, isEnabled);
		if (future != null) {
			// Blocks until the connect finishes. startConnect's success callback and the syncExec
			// below both show the connection. addConnectionNode creates a node only when the
			// results view has none, so showing twice adds no second node.
			try {
				final Connection3 ret = (Connection3) future.get();
				if (ret != null) {
					SwtUtils.syncExecOnDisplay(() -> showConnection(ret, isEnabled));
				}
				return ret;
			} catch (final CancellationException e) {
				Logger.error(e);
			} catch (final ExecutionException e) {
				Logger.error(e);
			} catch (final InterruptedException e) {
				Logger.error(e);
			}
		}
		return null;
	}

	public ListenableFuture connectAsyncOrWait(UUID id, boolean isConnecting, boolean isEnabled) {
		// Always tags the attempt as RECENT_CONNECTION_WELCOME_TAB.
		return startConnect(id, isConnecting, isEnabled, ConnectMode.RECENT_CONNECTION_WELCOME_TAB);
	}

	public com.google.common.util.concurrent.ListenableFuture connectWith(UUID id, boolean isEnumerating, ConnectMode connectMode) {
		// isConnecting is fixed to true, and isEnumerating is passed to startConnect as its
		// isEnabled flag.
		return startConnect(id, true, isEnumerating, connectMode);
	}
	public com.google.common.util.concurrent.ListenableFuture connectInfoWith(Connection4 conId, boolean isEnabled, ConnectMode connectMode) {
		// isEnabled travels through connectWith's isEnumerating parameter into startConnect's
		// isEnabled.
		return connectWith(conId.getId(), isEnabled, connectMode);
	}
	public ListenableFuture startConnect(final UUID id, final boolean isConnecting, final boolean isEnabled, ConnectMode connectMode) {
		// An open connection is shown asynchronously and returned at once as an already completed
		// future.
		final Connection3 existing = findConnection(id);
		if (existing != null) {
			SwtUtils.asyncExecOnDisplay(() -> showConnection(existing, isEnabled));
			return Futures.immediateFuture(existing);
		}
		final ListenableFuture future;
		// With isConnecting true, the manager creates the connection from the id using the shell
		// and the given mode. Otherwise the saved Connection4 is looked up and connected in
		// CONNECT mode with no address, and the connectMode argument is not used.
		if (isConnecting) {
			future = this.connectionManager.createConnectionAsync(id, AppWindow.getShell(), connectMode);
		} else {
			final Connection4 existing2 = (Connection4)getConnectionManager().findConnection(id);
			future = this.connectionManager.connectAsync(existing2, ConnectMode.CONNECT, null);
		}
		if (future != null) {
			// The success callback ignores null results and only schedules the show on the display
			// thread. A null future is returned to the caller unchanged.
			FutureUtils.addSuccessCallback(future, (Consumer<Connection3>) connection -> {
				if (connection != null) {
					SwtUtils.asyncExecOnDisplay(() -> showConnection(connection, isEnabled));
				}
			});
		}
		return future;
	}

	private void addConnectionNode(final Connection3 connection, final boolean isEnabled) {
		// A new node is appended to the end of nodes, and only then are tree enablement, the full
		// results-view refresh and session restore applied. importSqlScript runs every time, for
		// existing nodes too.
		ConnectionNode node = this.appWindow.getResultsView().getConnectionNode(connection);
		if (node == null) {
			node = ConnectionNode.create(connection);
			nodes.add(node);
			this.appWindow.setTreeEnabled(isEnabled);
			this.appWindow.getResultsView().refreshAll();
			if (AppProperties.getInstance().isSessionRestoreEnabled()) {
				this.appWindow.refreshEditorPart(connection);
			}
		}
		this.appWindow.importSqlScript(node, isEnabled);
	}

	public boolean disconnectById(UUID id) {
		// Returns false when no open connection has this id.
		final Connection3 con = findConnection(id);
		if (con != null) {
			return disconnect(con);
		}
		return false;
	}
	
	public void disconnectServer(UUID serverId) {
		// Despite the name, this only refreshes. Every connection node whose connection id equals
		// serverId is refreshed through refreshSelection, and none is closed.
		final List connectionNodes = getConnectionNodes();
		for (ConnectionNode connectionNode : (List<ConnectionNode>)connectionNodes) {
			if (connectionNode.getConnection() != null && serverId.equals(connectionNode.getConnection().getConnectionId())) {
				refreshSelection(connectionNode.getConnection(), null);
			}
		}
	}
	
	public void refreshTree(Connection3 connection, Object item, Runnable postRunnable) {
		// Same as refreshTreeFull with a fresh session factory as the reporter.
		refreshTreeFull(connection, item, this.appWindow.createSessionFactory(), postRunnable);
	}

	public void refreshWithOptions(Connection3 con, Object item, ErrorReporter reporter) {
		refreshTreeFull(con, item, reporter, null);
	}
	
	public void refreshTreeFull(Connection3 con, Object item, ErrorReporter reporter, Runnable postRefreshTask) {
		// Once the main shell is disposed there is no tree to update, so nothing happens.
		if (AppWindow.getShell().isDisposed()) {
			return;
		}
		// The static caches of Connection3 are cleared for all connections, not just this one.
		Connection3.clearCaches();

		// An index node is replaced by its collection, so the restored selection points at the
		// collection.
		if (item instanceof IndexNode) {
			item = ((IndexNode) item).getCollection();
		}
		final Object newItem = item;
		// Expanded paths must be captured before the connection item is collapsed below;
		// collapsing first would leave nothing to restore.
		final HashSet expandedElements = this.getExpandedPaths(con);
		if (newItem instanceof CollectionNode3) {
			CollectionNode3 collectionNode = (CollectionNode3) newItem;
			this.appWindow.getResultsView().selectPath(collectionNode.getDatabaseName(), collectionNode.getName());
		}
		// collapse the tree item of this connection
		for (ConnectionNode node : (List<ConnectionNode>)this.getConnectionNodes()) {
			if (node.getConnection().equals(con)) {
				TreeItem[] items = this.appWindow.getResultsView().getTree().getItems();
				int length = items.length;
				int index = 0;
				while (index < length) {
					TreeItem item2 = items[index];
					if (item2.getText().equals(node.getName())) {
						item2.setExpanded(false);
						break;
					}
					++index;
				}
				break;
			}
		}
		ConnectionRefreshListener restore = new RestoreTreeStateCallback(this, expandedElements, newItem);
		// The restore callback gets the saved paths and the selected item, and runs when the
		// manager finishes refreshing. postRefreshTask may be null.
		this.connectionManager.refreshConnectionAndRun(con, reporter, restore, postRefreshTask);
	}

	public void refreshAll(Connection3 con, Object item) {
		if (AppWindow.getShell().isDisposed()) {
			return;
		}
		Connection3.clearCaches();

		// With a null connection no paths are saved, and the refreshed connections reopen
		// collapsed.
		final HashSet expandedElements = (con != null) ? this.getExpandedPaths(con) : new HashSet();
		if (item instanceof CollectionNode3) {
			CollectionNode3 collectionNode = (CollectionNode3) item;
			this.appWindow.getResultsView().selectPath(collectionNode.getDatabaseName(), collectionNode.getName());
		}
		// collapse all connection nodes
		TreeItem[] items = this.appWindow.getResultsView().getTree().getItems();
		// Every top-level item is collapsed, because every connection is refreshed below.
		for (TreeItem item2 : items) {
			item2.setExpanded(false);
		}

		// Each connection gets its own session factory and restore callback. All callbacks share
		// the paths saved for con, so paths under other connections are not restored.
		for (Object node : nodes) {
			if (!(node instanceof ConnectionNode)) {
				continue;
			}
			Connection3 connection = ((ConnectionNode)node).getConnection();
			ConnectionRefreshListener restore = new RestoreTreeStateCallback(this, expandedElements, item);
			this.connectionManager.refreshConnection(connection, this.appWindow.createSessionFactory(), restore);
		}
	}

	void replaceConnection(Connection3 oldCon, Connection3 newCon, HashSet expandedElements, Object selectedItem) {
		// A null new connection, or an old one no longer in nodes, leaves everything unchanged.
		if (newCon == null) {
			return;
		}
		// index of the node of the old connection
		final int index = indexOfNode(oldCon);
		if (index < 0) {
			return;
		}
		// The old connection is closed only when it uses a different driver client, so a refresh
		// that reuses the same client keeps it open.
		if (oldCon.getClient() != newCon.getClient()) {
			this.connectionManager.closeConnection(oldCon);
		}
		final ConnectionNode newConNode = ConnectionNode.create(newCon);

		// Inserting before removing keeps the node at the same position. For [A, B, C] with B at
		// 1: the add gives [A, B', B, C] and removing index 2 gives [A, B', C].
		nodes.add(index, newConNode);
		nodes.remove(index + 1);

		final TreeViewer treeViewer = this.appWindow.getResultsView().getTreeViewer();
		if (treeViewer.getTree().isDisposed()) {
			return;
		}
		// Redraw is turned off while the tree is rebuilt and expanded, and the finally block
		// always turns it back on.
		treeViewer.getTree().setRedraw(false);
		try {
			treeViewer.refresh();
			treeViewer.setExpandedState(newConNode, true);
			// Only database nodes are matched, and only by their own name. A saved path such as
			// "admin.users" does not expand anything here, while "admin" does. A selected database
			// node with the same name is selected again.
			for (DatabaseNode dbNode : (List<DatabaseNode>)newConNode.getChildren()) {
				if (expandedElements.contains(dbNode.getName())) {
					treeViewer.setExpandedState(dbNode, true);
				}
				if (selectedItem instanceof DatabaseNode
						&& ((DatabaseNode) selectedItem).getName().equals(dbNode.getName())) {
					treeViewer.setSelection(new StructuredSelection(dbNode));
				}
			}
			// The replica set node is matched by its toString text against the saved paths.
			ReplicaSetNode repSetNode = newConNode.getReplicaSetNode();
			if (repSetNode != null) {
				String name = repSetNode.toString();
				if (expandedElements.contains(name)) {
					treeViewer.setExpandedState(repSetNode, true);
				}
			}
		} finally {
			treeViewer.getTree().setRedraw(true);
		}
	}

	/**
	 * Collects the expanded tree paths under this connection's node (matched by identity) as
	 * dotted strings of the segments after the root. For example [connection, test, users] becomes
	 * "test.users". A path made of the root alone gives an empty string and is skipped.
	 */
	private HashSet getExpandedPaths(final Connection3 con) {
		final TreeViewer treeViewer = this.appWindow.getResultsView().getTreeViewer();
		final TreePath[] paths = treeViewer.getExpandedTreePaths();
		final HashSet ret = new HashSet();
		for (final TreePath path : paths) {
			if (path.getFirstSegment() instanceof ConnectionNode && ((ConnectionNode) path.getFirstSegment()).getConnection() == con) {
				final StringBuilder strPath = new StringBuilder();
				for (int i = 1; i < path.getSegmentCount(); ++i) {
					if (i > 1) {
						strPath.append('.');
					}
					strPath.append(path.getSegment(i).toString());
				}
				final String strPathString = strPath.toString();
				if (!strPathString.isEmpty()) {
					ret.add(strPathString);
				}
			}
		}
		return ret;
	}

	public VeltaVioEditor getSqlEditor() {
		// Opens the SQL connection window on the main shell and casts its result to the editor
		// type.
		return (VeltaVioEditor) this.getSqlConnectionManager().openWindow(AppWindow.getShell());
	}

	public VeltaVioEditor getSqlEditorFor(ConnectionOpenSource source) {
		return (VeltaVioEditor) this.getSqlConnectionManager().openWindow(AppWindow.getShell(), source);
	}

	public void openNewSqlEditor() {
		// Opening with a null connection starts an editor without a connection.
		openSqlEditor((SqlConnection) null);
	}

	public void openSqlEditor(SqlConnection con) {
		this.getSqlConnectionManager().openWindow(AppWindow.getShell(), null, false, false, con,
				ConnectionOpenSource.OTHER);
	}

	/** Selects the tree node an operation works on: a connection given by its id, or the node itself. */
	public void selectNode(Object target) {
		// A UUID is treated as a connection id and passed to the window. Any other non-null target
		// is selected in the results view when that view exists; null is ignored.
		if (target instanceof UUID) {
			appWindow.selectConnectionNode((UUID) target);
		} else if (target != null && appWindow.getResultsView() != null) {
			appWindow.getResultsView().selectElement(target, true);
		}
	}

	public void openSqlEditorNewWindow(SqlConnection con) {
		// Same call as openSqlEditor except that the third argument is true and an extra false is
		// passed.
		this.getSqlConnectionManager().openWindow(AppWindow.getShell(), null, true, false, con,
				ConnectionOpenSource.OTHER, false);

	}

	@Override
	public void cancelTask(DocsViewEvent docsViewEvent) {
		docsViewController.cancel(docsViewEvent);
	}

	@Override
	public void reload() {
		// Reloading only cancels every running docs-view task; nothing is refreshed here.
		docsViewController.cancelAll();

	}

	@Override
	public ConnectionManager2 getConnectionManager() {
		return this.connectionManager;
	}

	@Override
	public SqlConnectionManager getSqlConnectionManager() {
		return this.connectionEditors;
	}

	@Override
	public void setParentShell(Shell dialog) {
		this.appWindow.applyDefaultFlags(dialog);
	}

	@Override
	public MongoDocumentEditor getDocumentEditor() {
		return this.docsViewController;
	}

	@Override
	public ImportExportService getImportExportService() {
		return this.dataOperations;
	}

	@Override
	public MigrationExporter getMigrationExporter() {
		return this.sqlExporter;
	}

	@Override
	public ReschemaAction getReschemaAction() {
		return this.dataImporter;
	}

	@Override
	public OperationController getOperationController() {
		return this.preferences;
	}

	@Override
	public FieldValueHandler getFieldValueHandler() {
		// Returns a new BsonUtils on each call.
		return new BsonUtils();
	}

	public DataMaskingLauncher getDataMaskingTab() {
		return dataMaskingTab;
	}

	public SchemaToolsController getSchemaTools() {
		return this.schemaTools;
	}

	@SuppressWarnings("unchecked")
	final void refreshDatabases(List indexes) {
		// Collects the distinct database names of the nodes, so databases a, a and b are refreshed
		// once each. All of them are refreshed on the first node's connection, so the list must
		// belong to one connection.
		if (indexes == null || indexes.isEmpty()) {
			return;
		}
		final Set databaseNames = new HashSet();
		indexes.forEach((Consumer<DatabaseObjectNode>) i -> databaseNames.add(i.getDatabaseName()));
		databaseNames.forEach((Consumer<String>) db -> appWindow.refreshDatabase(((DatabaseObjectNode) indexes.get(0)).getConnection(), db));
	}

	public CollectionNode3 findCollection(Connection3 connection, String databaseName, String colName) {
		// Connection nodes are matched by their info id. Only the first matching node is searched,
		// and the result is null when its database or collection is missing. Every connection node
		// must have a connection, since it is dereferenced without a check.
		List<ConnectionNode> conNodes = this.getConnectionNodes();
		for (ConnectionNode conNode : conNodes) {
			if (!conNode.getConnection().getInfo().getId().equals(connection.getInfo().getId())) {
				continue;
			}
			DatabaseNode dbNode = conNode.findChild(databaseName);
			if (dbNode != null) {
				final CollectionNode3 collection = dbNode.findCollection(colName);
				if (collection != null) {
					return collection;
				}
			}
			break;
		}
		return null;
	}

	private void createIndexInternal(Connection3 connection, String dbName, String colName,
			Document indexKeys, IndexOptions options, boolean isUnique, String groupId, Function postAction, Consumer postFailure) {
		// When no name is set, one is derived from the flattened key document and written back
		// into the caller's options object.
		if (options.getName() == null) {
			options.name(MongoUtils.toFlatString(indexKeys));
		}
		final String indexName = options.getName();
		// Single-element flag array. CreateIndexTask sets it on its thread, and AddIndexTask reads
		// it to choose between postAction and postFailure.
		final boolean[] isIndexCreated = new boolean[]{false};
		CreateIndexTask createIndexTask = new CreateIndexTask(this, connection, dbName, colName, isUnique, groupId, isIndexCreated, indexKeys, options, indexName);
		TaskRunner.startThread(createIndexTask, null, new AddIndexTask(this, connection, dbName, colName, isIndexCreated, groupId, indexName, options, postAction, postFailure));
	}
	
	private MongoCollection createCollectionInternal(DatabaseNode networkDatabaseID, String collectionName,
			Connection3 connection, CreateCollectionOptions options) {
		// Runs on the async thread inside createCollection. A driver error from createCollection
		// propagates into the future, and the collection handle is returned only after creation
		// succeeds.
		final MongoDatabase db = connection.getDatabase(networkDatabaseID.getName());
		db.createCollection(collectionName, options);
		return db.getCollection(collectionName);
	}
	
	private List listIndexes(final MongoCollection collection) {
		final List<TreeItemData> indexes = new ArrayList<>();
		// Only index documents with a name are listed. The hidden and clustered flags depend on
		// whether each key is present, not on its value, so {hidden: false} still sets the flag.
		for (Object element : collection.listIndexes()) {
			final Document indexDoc = (Document) element;
			if (indexDoc.containsKey("name")) {
				indexes.add(new TreeItemData(indexDoc.getString("name"), indexDoc.containsKey("hidden"), indexDoc.containsKey("clustered")));
			}
		}
		return indexes;
	}
	
	private void onCollectionCreated( final List indexes, final Throwable error, final DatabaseNode databaseNode,	final String collectionName, final boolean hasIdIndex,	final Connection3 connection, final String mapEntryTitle) {
		// Called on whichever thread completes the future; the UI work is moved to the display
		// thread without waiting for it.
		Display.getDefault().asyncExec(() -> finishCreateCollection(indexes, error, databaseNode, collectionName, hasIdIndex, connection, mapEntryTitle));
	}
	
	private void finishCreateCollection(final List indexes, final Throwable error, final DatabaseNode databaseNode,	final String collectionName, final boolean hasIdIndex,	final Connection3 connection, final String mapEntryTitle) {
		if(error == null) {
			// On success the window adds the collection with its index list; on failure it shows
			// the error. The database is refreshed in both cases.
			this.appWindow.createCollection(databaseNode, collectionName, hasIdIndex, indexes, mapEntryTitle);
		} else {
			appWindow.onCollectionError(error);
		}
		appWindow.refreshDatabase(connection, databaseNode.getName());
	}

	public void dispose() {
		
		// Only connections that are still connected get a close task. All of them run on the
		// shared pool, next to any closes still pending from disconnect.
		final List conNodes = this.getConnectionNodes();
		for(ConnectionNode conNode : (List<ConnectionNode>)conNodes) {
			final var con = conNode.getConnection();
			if(null != con && con.isConnected())
				executor.submit(() -> {
					this.connectionManager.closeConnection(con);
				});
		}

		// shutdown lets submitted closes run but accepts no new ones, and awaitTermination waits
		// up to five seconds. Interruption is logged and shutdown continues.
		executor.shutdown();
		try {
			if(!executor.awaitTermination(5, TimeUnit.SECONDS)) {
				Logger.debug("Could not finish closing connections in time, moving on.");
			}
		} catch (InterruptedException e) {
			Logger.warn(e, "An error occurred while trying to close all connections.");
		}
		
		// shutdownNow interrupts running closes and returns those that never started, and their
		// count is logged. The shared thread pools are shut down last.
		final List remaining = executor.shutdownNow();
		Logger.debug("Remaining disconnect requests: " + remaining.size());
		
		ThreadPools.shutdownAll();
	}
	
	public void suppressConnection(UUID ci) {
		suppressedConnections.add(ci);
	}
	
	public boolean isSuppressed(UUID ci) {
		return suppressedConnections.contains(ci);
	}
	
	public void clearSuppressed() {
		suppressedConnections.clear();
	}

	/**
	 * Initializes the SSH credential manager, or resets it when the feature is not available.
	 */
	public void initCredentialManager() {
		// The store is used only when the SSH credential feature is available; otherwise the
		// credentials are reset. A missing store is only logged. Any exception is both logged and
		// shown in a dialog.
		try {
			if (AppInfo.hasFeature(AppFeature.SSH_CREDENTIAL_MANAGEMENT)) {
				if (this.connectionManager.getStore() != null) {
					SshCredentials.initialize(this.connectionManager.getStore());
				} else {
					Logger.error("Connection Info Repository is not available!");
				}
			} else {
				SshCredentials.reset();
			}
		} catch (Exception E) {
			Logger.error("Not able to create credential. " + E);
			MessageDialogs.showError(AppWindow.getShell(), "Failed to start credential manager", E.getMessage());
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Names the rest of the program uses for the services above.





















	public boolean closeConnectionTabs(UUID id) {
		// A connection that is not open counts as closed (true); otherwise the window's answer is
		// returned.
		Connection3 connection = findConnection(id);
		return connection == null || appWindow.closeConnectionTabs(connection);
	}

	/** Reloads the tree below an open connection. */
	public void refreshConnection(UUID id) {
		Connection3 connection = findConnection(id);
		if (connection != null) {
			// refreshAll refreshes every connection node, although only this connection's expanded
			// paths are kept.
			refreshAll(connection, null);
		}
	}


	public void updateConnection(Connection3 connection) {
		// Same as refreshSelection with no selected item.
		refreshSelection(connection, null);
	}







	public CollectionStats resolve(DocumentField field) {
		// Same result as toDbRefInfo.
		return toDbRefInfo(field);
	}

	public DocumentField2 validateJson(String json) throws ParseException2 {
		// Parses exactly as createField does and throws the same ParseException2 on bad input.
		return createField(json);
	}

	public Collection getRecentConnections() {
		// Same list as getConnectionInfos.
		return this.connectionManager.getVisibleConnections();
	}

	public void clearRecentConnections() {
		// Same effect as resetConnections.
		this.connectionManager.clearProgressCount();
	}

	public VeltaVioEditor openSqlConnection(ConnectionOpenSource source) {
		// openSqlConnection and chooseSqlConnection both do the same thing: open the SQL window
		// for the given source.
		return getSqlEditorFor(source);
	}

	public VeltaVioEditor chooseSqlConnection(ConnectionOpenSource source) {
		return getSqlEditorFor(source);
	}

	public VeltaVioEditor openSqlConnectionManager() {
		// Both names open the plain SQL window without a source.
		return getSqlEditor();
	}

	public VeltaVioEditor showSqlConnectionsDialog() {
		return getSqlEditor();
	}

	// GridFS operations of a bucket tab.

	public boolean findByName(Connection3 connection, String databaseName, String bucket, FileView fileBrowser, String fileName,
			int pageNumber, int pageSize, GridFsField sortField, int sortDirection) {
		// Goes through executeQuery to GridFsFileActions.searchByName.
		return executeQuery(connection, databaseName, bucket, fileBrowser, fileName, pageNumber, pageSize, sortField, sortDirection);
	}

	public boolean findById(Connection3 connection, String databaseName, String bucket, FileView fileBrowser, String fileId,
			int pageNumber, int pageSize, GridFsField sortField, int sortDirection) {
		// Goes through executeCommand to GridFsFileActions.findById.
		return executeCommand(connection, databaseName, bucket, fileBrowser, fileId, pageNumber, pageSize, sortField, sortDirection);
	}

	public boolean findByDate(Connection3 connection, String databaseName, String bucket, FileView fileBrowser, String rangeOption,
			boolean useLastUploadDate, int pageNumber, int pageSize, GridFsField sortField, int sortDirection) {
		// Goes through executeQueryWithFlag to GridFsFileActions.findByUploadDate.
		return executeQueryWithFlag(connection, databaseName, bucket, fileBrowser, rangeOption, useLastUploadDate, pageNumber, pageSize,
				sortField, sortDirection);
	}

	public boolean findBySize(Connection3 connection, String databaseName, String bucket, FileView fileBrowser, String option,
			boolean ascending, int pageNumber, int pageSize, GridFsField sortField, int sortDirection) {
		// Goes through executeCommandWithFlag to GridFsFileActions.findBySize.
		return executeCommandWithFlag(connection, databaseName, bucket, fileBrowser, option, ascending, pageNumber, pageSize, sortField,
				sortDirection);
	}

	public void saveFiles(Connection3 connection, String databaseName, String bucket, FileView fileBrowser, List items, String targetDir) {
		// Goes through applyToItems to GridFsFileActions.downloadFiles.
		applyToItems(connection, databaseName, bucket, fileBrowser, items, targetDir);
	}

	public void deleteFiles(Connection3 connection, String databaseName, String bucket, FileView fileBrowser, List items) {
		// Goes through applyItems to GridFsFileActions.deleteFiles.
		applyItems(connection, databaseName, bucket, fileBrowser, items);
	}

	public void addFiles(Connection3 connection, String databaseName, String bucket, FileView fileBrowser, List items,
			boolean ignoreErrors, boolean replace) {
		// Goes through applyItemsWithFlags to GridFsFileActions.uploadFiles.
		applyItemsWithFlags(connection, databaseName, bucket, fileBrowser, items, ignoreErrors, replace);
	}

	public void openFile(Connection3 connection, String databaseName, String bucket, FileView fileBrowser, GridFsEntry entry) {
		// Goes through applyListing to GridFsFileActions.openFile.
		applyListing(connection, databaseName, bucket, fileBrowser, entry);
	}

	public void renameFile(Connection3 connection, String databaseName, String bucket, FileView fileBrowser, GridFsEntry entry,
			String newName) {
		// Goes through applyListingWithTarget to GridFsFileActions.renameFile.
		applyListingWithTarget(connection, databaseName, bucket, fileBrowser, entry, newName);
	}

	public boolean updateMetadata(Connection3 connection, String databaseName, String bucket, FileView fileBrowser, GridFsEntry entry,
			String newMimeType) {
		// Goes through checkListing to GridFsFileActions.updateMetadata.
		return checkListing(connection, databaseName, bucket, fileBrowser, entry, newMimeType);
	}

	public void cancel(FileView fileBrowser) {
		// Cancels the file browser's running GridFS operation through cancelOperation.
		cancelOperation(fileBrowser);
	}
}
