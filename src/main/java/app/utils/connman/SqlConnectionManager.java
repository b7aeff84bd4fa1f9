/*
 * ConnectionManager for SQL connections, reached through the lazily created singleton from
 * getInstance. Connections live in a ConnectionStore over SqlConnectionsStore and SQL folder
 * storage; creating, editing and duplicating go through a modal SqlConnectionDialog and then
 * insert or move items in that store. Connecting submits open through submitCallable and records
 * the connect time on success, and parsing or printing connection strings is delegated to
 * SqlConnectionStrings.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.model.ResourceType;
import app.cache.ResourceCache;
import t3.veltavio.connection.SqlConnectionDialog;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.jdbc.VeltaVioEditor;
import app.model.FolderStorage;
import app.model.ShareableResource;
import app.utils.connman.connections.ConnectionStoreBase;
import app.utils.connman.connections.SqlConnectionsStore;
import t3.utils.connman.parser.UriParseException;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FutureUtils;
import app.utils.ListUtil;
import app.utils.connman.connections.ConnectionStore;
import t3.utils.telemetry.TelemetryLogger;

public class SqlConnectionManager extends ConnectionManager {

    private static SqlConnectionManager instance;
    /**
     * Also wrapped by the store built in the constructor and returned as the folder provider.
     */
    protected final SqlConnectionsStore sqlStore = new SqlConnectionsStore();
    /**
     * Set by initTreeDialog and cleared by releaseWindow, so it is null while no manager window
     * exists.
     */
    protected t3.veltavio.connection.ConnectionManagerDialog dialog = null;
    /**
     * Stays OTHER until initTreeDialog records where the window was opened from.
     */
    private ConnectionOpenSource origin = ConnectionOpenSource.OTHER;
    /**
     * The most recent test; volatile so that isTestRunning and cancelTest see it from other
     * threads, and each new test replaces it.
     */
    private volatile Future testFuture;

    private SqlConnectionManager() {

        store = new ConnectionStore(sqlStore, new FolderStorage(ResourceType.SQL_CONNECTION), SqlConnection::new);
    }

    public static SqlConnectionManager getInstance() {

        if (instance == null) {
            instance = new SqlConnectionManager();
        }
        // the manager is registered again on every lookup
        TelemetryLogger.INSTANCE.setSQLConnectionManager(instance);
        return instance;
    }

    @Override
    protected void initTreeDialog(Shell shell, ConnectionOpenSource origin) {

        this.origin = origin;
        dialog = new t3.veltavio.connection.ConnectionManagerDialog(shell, this);
    }

    @Override
    protected void releaseWindow() {

        dialog = null;
    }

    @Override
    public SqlConnectionsStore getFolderProvider() {

        return sqlStore;
    }

    public t3.veltavio.connection.ConnectionManagerDialog getDialog() {

        return dialog;
    }

    public ListenableFuture connectAsync(SqlConnection info, ConnectMode options, ErrorReporter reporter) {

        // The connection object is created right away on the calling thread; only its open call is
        // submitted.
        ListenableFuture future = submitCallable(info.createConnection(reporter)::open);
        // Only success is handled here: the connection gets the current time as last connected and
        // is reported to telemetry.
        FutureUtils.addSuccessCallback(future, (Consumer<VeltaVioEditor>) connection -> {
            SqlConnection connected = connection.getConnectionInfo();
            connected.setLastConnected(Instant.now());
            TelemetryLogger.INSTANCE.logConnected(connected);
        });
        return future;
    }

    /**
     * Connects with the given settings to try them out and closes the connection again once it is
     * made. Only one test runs at a time: it can be cancelled while it runs.
     */
    public ListenableFuture testConnection(SqlConnection info, ErrorReporter reporter) {

        ListenableFuture future = connectAsync(info, ConnectMode.TEST_CONNECTION, reporter);
        // Overwrites any earlier test, so cancelTest reaches only the newest one.
        testFuture = future;
        // A successful test closes the connection at once.
        FutureUtils.addSuccessCallback(future, (Consumer<VeltaVioEditor>) this::disconnect);
        return future;
    }

    public boolean isTestRunning() {

        // Reads the volatile field once so the null check and isDone see the same future; false
        // before any test and after it ends.
        Future future = testFuture;
        return future != null && !future.isDone();
    }

    public void cancelTest() {

        Future future = testFuture;
        if (future != null) {
            // Passing true lets a running open be interrupted; a finished future is not affected.
            future.cancel(true);
        }
    }

    public void disconnect(VeltaVioEditor connection) {

        try {
            connection.close();
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    public VeltaVioEditor openConnection(Shell shell, Function callback, boolean showProgress, boolean forceNew,
            SqlConnection info, ConnectionOpenSource origin, boolean silent) {

        // Without the SQL_IMPORT feature nothing is opened and null is returned.
        if (!AppInfo.checkFeature(shell, AppFeature.SQL_IMPORT)) {
            return null;
        }
        return (VeltaVioEditor) super.openWindow(shell, callback, showProgress, forceNew, info, origin, silent);
    }

    @Override
    Pair parseUri(String source) throws UriParseException {

        return SqlConnectionStrings.parse(source);
    }

    @Override
    List parseList(String source) {

        return SqlConnectionStrings.parseAll(source);
    }

    String toConnectionString(SqlConnection info, boolean withCredentials, boolean withSsh, boolean withOptions,
            boolean forDisplay) {

        // findConnection serves as the lookup from id to connection; the argument order differs
        // from toConnectionStrings below, where the lookup comes before withCredentials.
        return SqlConnectionStrings.toConnectionString(info, withCredentials, (Function<UUID, Connection2>) this::findConnection, withSsh, withOptions, forDisplay);
    }

    @Override
    String toUriStrings(Collection connections, boolean withCredentials, boolean withSsh, boolean withOptions,
            boolean forDisplay) {

        return SqlConnectionStrings.toConnectionStrings(connections, (Function<UUID, Connection2>) this::findConnection, withCredentials, withSsh, withOptions, forDisplay);
    }

    SqlConnection createSqlConnection(UUID folderId) {

        SqlConnectionDialog editDialog = SqlConnectionDialog.create5(findParentShell(), this);
        // Needs the manager window to be open, since the connections it lists are offered in the
        // dialog.
        editDialog.setExtraItems(getDialog().listConnections());
        editDialog.setUuid(folderId);
        // A result of 0 means the dialog was confirmed; any other result creates nothing and
        // returns null.
        if (editDialog.open() == 0) {
            SqlConnection info = editDialog.getConnection();
            info.markModified();
            insertItemsVarargs(-1, info);
            return info;
        }
        return null;
    }

    @Override
    public ListenableFuture createConnectionAsync(UUID id, Shell shell, ConnectMode options) {

        return null;
    }

    @Override
    public boolean updateConnections(UUID id, List connections) {

        SqlConnection info = (SqlConnection) findConnection(id);
        if (null == info) {
            return false;
        }
        // The dialog edits a copy carrying the same id, so cancelling leaves the stored connection
        // untouched.
        SqlConnection copy = new SqlConnection(info);
        copy.setId(info.getId());
        SqlConnectionDialog editDialog = SqlConnectionDialog.create4(findParentShell(), copy, this);
        editDialog.setExtraItems(connections);
        // False when the id is unknown or the dialog is not confirmed; otherwise the result of
        // moveItem is returned.
        if (editDialog.open() != 0) {
            return false;
        }
        return moveItem(info, editDialog.getConnection());
    }

    @Override
    void duplicateConnectionById(UUID id) {

        ShareableResource resource = findConnectionEntry(id);
        if (resource == null) {
            return;
        }
        // The content is loaded into the cache before it is read and copied.
        ResourceCache.INSTANCE.ensureResourceContentIsCached(resource);
        // The copy is offered just after the original: an original at index 3 gives index 4.
        addCopy((SqlConnection) resource.getContent(), getAllConnections().indexOf(resource) + 1);
    }

    protected boolean addCopy(SqlConnection info, int index) {

        if (null == info) {
            return false;
        }
        SqlConnection copy = new SqlConnection(info);
        // A fresh id and no last-connected time make the copy a separate entry.
        copy.setId(UUID.randomUUID());
        copy.setLastConnected(null);
        // names already used in the same folder
        List names = getAllConnections().stream().filter(r -> Objects.equals(r.getParentId(), info.getParentId()))
                .map(r -> r.getName()).toList();
        // Objects.equals in the filter above treats two null parent ids as the same folder, so
        // root entries are compared with each other.
        copy.setName(ListUtil.uniqueName(copy.getName(), names));
        SqlConnectionDialog editDialog = SqlConnectionDialog.create4(findParentShell(), copy, this);
        editDialog.setExtraItems(getFolders());
        if (editDialog.open() == 0) {
            // If the copy was moved to another folder in the dialog, the given index is ignored
            // and -1 is passed instead.
            if (!Objects.equals(info.getParentId(), copy.getParentId())) {
                insertItemsVarargs(-1, copy);
            } else {
                insertItemsVarargs(index, copy);
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps a connection that was shared with the user as a copy among the connections; answers
     * whether it was saved.
     */
    public boolean storeConnection(SqlConnection connection) {

        // Index -1 is passed, as for new connections made by createSqlConnection.
        return addCopy(connection, -1);
    }

    @Override
    public List getSearchProviders() {

        // The license rule takes the origin recorded by the last initTreeDialog call.
        return List.of(new DbLicenseRule(origin));
    }

    protected SqlConnection newSqlConnectionInfo() {

        // createConnection goes through this method, which subclasses may override.
        return new SqlConnection();
    }

    @Override
    public ConnectionManagerDialogBase getWindow() {

        return getDialog();
    }

    @Override
    protected boolean duplicateConnection(Connection2 connection, int index) {

        return addCopy((SqlConnection) connection, index);
    }

    @Override
    protected Connection2 createConnection() {

        return newSqlConnectionInfo();
    }

    @Override
    Connection2 createItemInFolder(UUID folderId) {

        return createSqlConnection(folderId);
    }

    @Override
    String describeConnection(Connection2 connection, boolean withCredentials, boolean withSsh, boolean withOptions,
            boolean forDisplay) {

        return toConnectionString((SqlConnection) connection, withCredentials, withSsh, withOptions, forDisplay);
    }

    @Override
    public ClosedCheckable openWindow(Shell shell, Function callback, boolean showProgress, boolean forceNew,
            Connection2 connection, ConnectionOpenSource origin, boolean silent) {

        return openConnection(shell, callback, showProgress, forceNew, (SqlConnection) connection, origin, silent);
    }

    @Override
    public void closeSession(ClosedCheckable connection) {

        disconnect((VeltaVioEditor) connection);
    }

    @Override
    public Future connectAsync(Connection2 connection, ConnectMode options, ErrorReporter reporter) {

        // The cast selects the SqlConnection overload; without it this call would resolve to this
        // method again.
        return connectAsync((SqlConnection) connection, options, reporter);
    }

    @Override
    Connection2 lookupConnection(UUID id) {

        return findConnection(id);
    }

    /**
     * The SQL connection of the given id, or null.
     */
    public SqlConnection getConnection(UUID id) {

        return (SqlConnection) findConnection(id);
    }

    @Override
    void removeConnection(UUID id) {

        Connection2 connection = findConnection(id);
        if (connection != null) {
            // Unknown ids remove nothing; a found connection is passed alone in a modifiable list.
            deleteItemsFromStore(new java.util.ArrayList(List.of(connection)));
        }
    }

    /**
     * SQL connections have no DNS seed lists, so the list is handed on as it is.
     */
    @Override
    public void resolveSrvEntries(List connections, boolean onlySelected, Shell shell, Consumer consumer) {

        // onlySelected and shell are not used.
        consumer.accept(connections);
    }

    /**
     * Opened from the manager window with connecting disabled: edits the connection.
     */
    @Override
    protected boolean connectAsync(Connection2 connection, int methodSource) {

        // Returns whether updateConnections succeeded; methodSource is not used.
        return updateConnections(connection.getId(), getFolders());
    }
}
