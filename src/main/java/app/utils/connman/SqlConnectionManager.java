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

import t3.resources.Resource;
import t3.resources.ResourceQuery;
import app.model.ResourceType;
import app.cache.ResourceCache;
import t3.resources.model.NamedResource;
import t3.veltavio.connection.SqlConnectionEditDialog;
import t3.veltavio.connection.SqlConnectionInfo;
import t3.veltavio.connection.SqlConnectionManagerDialog;
import t3.veltavio.session.SqlConnection;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FutureUtils;
import app.utils.NameUtils;
import t3.utils.connman.store.ConnectionPersistence;
import app.utils.connman.connections.ConnectionStore;
import t3.utils.connman.store.SqlConnectionStore;
import t3.utils.events.ConnectionEvents;

/**
 * Connection manager for SQL connections, reached through getInstance; it persists entries as
 * SQL_CONNECTION resources.
 */
public class SqlConnectionManager extends AbstractConnectionManager {

    private static SqlConnectionManager instance;
    protected final SqlConnectionStore store = new SqlConnectionStore();
    protected SqlConnectionManagerDialog dialog = null;
    private ConnectionOrigin origin = ConnectionOrigin.OTHER;

    private SqlConnectionManager() {

        persistence = new ConnectionPersistence(store, new ResourceQuery(ResourceType.SQL_CONNECTION), SqlConnectionInfo::new);
    }

    /**
     * Lazy creation has no synchronization, so the first call should come from a single thread,
     * such as the UI thread.
     */
    public static SqlConnectionManager getInstance() {

        if (instance == null) {
            instance = new SqlConnectionManager();
        }
        // the manager is registered again on every lookup
        ConnectionEvents.INSTANCE.setSQLConnectionManager(instance);
        return instance;
    }

    @Override
    protected void createDialog(Shell shell, ConnectionOrigin origin) {

        this.origin = origin;
        dialog = new SqlConnectionManagerDialog(shell, this);
    }

    @Override
    protected void disposeDialog() {

        dialog = null;
    }

    @Override
    public ConnectionStore getConnectionStore() {

        return store;
    }

    public SqlConnectionManagerDialog getDialog() {

        return dialog;
    }

    public ListenableFuture connectAsync(SqlConnectionInfo info, ConnectOptions options, ErrorReporter reporter) {

        // Connects on the manager executor; the last-connected time is stamped and logged only on
        // success.
        ListenableFuture future = submit(info.createConnector(reporter)::connect);
        FutureUtils.onSuccess(future, (Consumer<SqlConnection>) connection -> {
            SqlConnectionInfo connected = connection.getConnectionInfo();
            connected.setLastConnected(Instant.now());
            ConnectionEvents.INSTANCE.logConnected(connected);
        });
        return future;
    }

    /**
     * Errors while closing are logged as warnings and not thrown.
     */
    public void disconnect(SqlConnection connection) {

        try {
            connection.close();
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    public SqlConnection openConnection(Shell shell, Function callback, boolean showProgress, boolean forceNew,
            SqlConnectionInfo info, ConnectionOrigin origin, boolean silent) {

        // Returns null without connecting when the SQL import feature is unavailable.
        if (!AppInfo.checkFeature(shell, AppFeature.SQL_IMPORT)) {
            return null;
        }
        return (SqlConnection) super.openConnection(shell, callback, showProgress, forceNew, info, origin, silent);
    }

    @Override
    Pair parseConnectionString(String source) {

        return SqlConnectionStrings.parse(source);
    }

    @Override
    List parseConnectionStrings(String source) {

        return SqlConnectionStrings.parseAll(source);
    }

    String toConnectionString(SqlConnectionInfo info, boolean withCredentials, boolean withSsh, boolean withOptions,
            boolean forDisplay) {

        return SqlConnectionStrings.toConnectionString(info, withCredentials, this::getConnectionById, withSsh, withOptions, forDisplay);
    }

    @Override
    String toConnectionStrings(Collection connections, boolean withCredentials, boolean withSsh, boolean withOptions,
            boolean forDisplay) {

        return SqlConnectionStrings.toConnectionStrings(connections, this::getConnectionById, withCredentials, withSsh, withOptions, forDisplay);
    }

    SqlConnectionInfo createSqlConnection(UUID folderId) {

        SqlConnectionEditDialog editDialog = SqlConnectionEditDialog.createNew(getParentShell(), this);
        // Needs an open manager dialog; getDialog returns null otherwise.
        editDialog.setConnections(getDialog().getConnections());
        editDialog.setFolderId(folderId);
        // A return code of 0 means OK; the new connection is appended at the end (-1).
        if (editDialog.open() == 0) {
            SqlConnectionInfo info = editDialog.getConnectionInfo();
            info.markNew();
            addConnections(-1, new SqlConnectionInfo[]{info});
            return info;
        }
        return null;
    }

    /**
     * Connecting by id is not offered here; callers always get null.
     */
    @Override
    public ListenableFuture connectById(UUID id, Shell shell, ConnectOptions options) {

        return null;
    }

    @Override
    public boolean editConnection(UUID id, List connections) {

        SqlConnectionInfo info = (SqlConnectionInfo) getConnectionById(id);
        if (null == info) {
            return false;
        }
        // Edits a copy that keeps the original id, so a cancelled dialog leaves the stored
        // connection unchanged.
        SqlConnectionInfo copy = info.copy();
        copy.setId(info.getId());
        SqlConnectionEditDialog editDialog = SqlConnectionEditDialog.createForEdit(getParentShell(), copy, this);
        editDialog.setConnections(connections);
        if (editDialog.open() != 0) {
            return false;
        }
        return replaceConnection(info, editDialog.getConnectionInfo());
    }

    @Override
    void duplicateConnection(UUID id) {

        Resource resource = getResource(id);
        if (resource == null) {
            return;
        }
        // Loads the resource content first, since getContent may otherwise be empty.
        ResourceCache.INSTANCE.ensureResourceContentIsCached(resource);
        // Places the duplicate directly after the original.
        addCopy((SqlConnectionInfo) resource.getContent(), getResources().indexOf(resource) + 1);
    }

    /**
     * Asks the user to confirm a duplicate with a fresh id, no last-connected time and a name
     * unique within its folder.
     */
    protected boolean addCopy(SqlConnectionInfo info, int index) {

        if (null == info) {
            return false;
        }
        SqlConnectionInfo copy = new SqlConnectionInfo(info);
        copy.setId(UUID.randomUUID());
        copy.setLastConnected(null);
        // names already used in the same folder
        List names = getResources().stream().filter(r -> Objects.equals(r.getFolderId(), info.getFolderId()))
                .map(NamedResource::getName).toList();
        copy.setName(NameUtils.uniqueName(copy.getName(), names));
        SqlConnectionEditDialog editDialog = SqlConnectionEditDialog.createForEdit(getParentShell(), copy, this);
        editDialog.setConnections(getDialog().getConnections());
        if (editDialog.open() == 0) {
            // If the user moved the copy to another folder, the index from the old folder does not
            // apply, so it is appended.
            if (!Objects.equals(info.getFolderId(), copy.getFolderId())) {
                addConnections(-1, new SqlConnectionInfo[]{copy});
            } else {
                addConnections(index, new SqlConnectionInfo[]{copy});
            }
            return true;
        }
        return false;
    }

    @Override
    public List getTransferProviders() {

        // Both providers take the origin recorded by the last createDialog call.
        return List.of(new SqlConnectionImporter(origin), new SqlConnectionExporter(origin));
    }

    protected SqlConnectionInfo newSqlConnectionInfo() {

        return new SqlConnectionInfo();
    }

    @Override
    public ConnectionManagerDialog2 getManagerDialog() {

        return getDialog();
    }

    @Override
    protected boolean addCopy(Connection2 connection, int index) {

        return addCopy((SqlConnectionInfo) connection, index);
    }

    @Override
    protected Connection2 newConnectionInfo() {

        return newSqlConnectionInfo();
    }

    @Override
    Connection2 createConnection(UUID folderId) {

        return createSqlConnection(folderId);
    }

    @Override
    String toConnectionString(Connection2 connection, boolean withCredentials, boolean withSsh, boolean withOptions,
            boolean forDisplay) {

        return toConnectionString((SqlConnectionInfo) connection, withCredentials, withSsh, withOptions, forDisplay);
    }

    @Override
    public LiveConnection openConnection(Shell shell, Function callback, boolean showProgress, boolean forceNew,
            Connection2 connection, ConnectionOrigin origin, boolean silent) {

        return openConnection(shell, callback, showProgress, forceNew, (SqlConnectionInfo) connection, origin, silent);
    }

    @Override
    public void closeConnection(LiveConnection connection) {

        disconnect((SqlConnection) connection);
    }

    @Override
    public Future connectAsync(Connection2 connection, ConnectOptions options, ErrorReporter reporter) {

        return connectAsync((SqlConnectionInfo) connection, options, reporter);
    }
}
