/*
 * Keeps the saved MongoDB connections behind one shared instance. Dialogs create, edit and
 * duplicate connections, and before a connect a copy is prepared with prompted credentials.
 * Connecting runs off the UI thread, on a named thread or a submitted callable, which passes
 * through connectTracked and connectInternal to the shared connector; UI callbacks are posted back
 * to the SWT display. The recent-connections limit kept in AppProperties is shared state:
 * first-time connects raise it up to MAX_QUICK_SLOTS, deletions and clearProgressCount lower it,
 * and getVisibleConnections uses it to cut the sorted list. SSH key assignments in the credential
 * manager follow saves, duplicates and deletions.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.connection.ClusterConnectionMode;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.credentials.manager.CredentialManager;
import t3.eldanex.gui.credentials.manager.SshCredentials;
import t3.eldanex.gui.credential.SshCredential;
import app.model.FolderStorage;
import app.model.ResourceType;
import app.model.ShareableResource;
import app.cache.ResourceCache;
import app.sharing.invites.ShareItem;
import app.utils.AppInfo;
import app.utils.AppFeature;
import app.utils.ListUtil;
import app.utils.NamedThread;
import t3.utils.connman.connector.CursorContext;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.server.ServerDescriptionException;
import t3.utils.connman.parser.UriParseException;
import t3.utils.connman.cache.ConnectionProviderCache;
import app.utils.connman.connections.ConnectionStore;
import app.utils.connman.connections.ConnectionStoreBase;
import app.utils.connman.connections.MongoConnectionsStore;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.AuthPromptType;
import t3.utils.features.PolicyReader;
import app.utils.settings.AppProperties;
import app.utils.actions.ShortcutAction2;
import t3.utils.telemetry.TelemetryLogger;

public final class ConnectionManager2 extends ConnectionResolver implements ConnectionLookup {

    /**
     * Upper bound for the recent-connections limit; incrementQuickCount stops raising the stored
     * value once it reaches this number.
     */
    public static final int MAX_QUICK_SLOTS = 8;
    /**
     * Quick-connect shortcut actions in slot order, kept as an immutable list built by List.of.
     */
    public static final List QUICK_CONNECT_SHORTCUTS = List.of(
            ShortcutAction2.QUICK_CONNECT_1,
            ShortcutAction2.QUICK_CONNECT_2,
            ShortcutAction2.QUICK_CONNECT_3,
            ShortcutAction2.QUICK_CONNECT_4,
            ShortcutAction2.QUICK_CONNECT_5,
            ShortcutAction2.QUICK_CONNECT_6,
            ShortcutAction2.QUICK_CONNECT_7,
            ShortcutAction2.QUICK_CONNECT_8,
            ShortcutAction2.QUICK_CONNECT_9
    );

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ConnectionManager2 instance;

    /**
     * Shared connector from CursorContext.getInstance, used to refresh, open and close every
     * session this manager handles.
     */
    private final CursorContext connector;
    /**
     * Backing store for the connection resources; the constructor hands it to ConnectionStore, and
     * the listing methods read their sorted connections from it.
     */
    private final MongoConnectionsStore resourceCache =
            new MongoConnectionsStore(false);
    /**
     * Fixed one-element list holding an AuthLicenseRule, returned as-is by getSearchProviders.
     */
    private final List extraServices;
    private final ConnectionProviderCache localRegistry;

    /**
     * Manager window currently in use, or null; initTreeDialog and selectConnection set it and
     * releaseWindow clears it.
     */
    private ConnectionManagerDialog treeDialog = null;

    /**
     * Builds the inherited store over the resource cache, with folder storage for MongoDB
     * connection resources and Connection4::new as the factory for new entries, then registers
     * this instance with the telemetry logger.
     */
    private ConnectionManager2() {
        this.connector = CursorContext.getInstance();
        localRegistry = new ConnectionProviderCache();
        store = new ConnectionStore(resourceCache,
                new FolderStorage(ResourceType.MONGODB_CONNECTION),
                Connection4::new);
        TelemetryLogger.INSTANCE.setConnectionManager(this);
        extraServices = List.of(new AuthLicenseRule());
    }

    /**
     * Lazily creates the instance and, on that first call only, gathers the resource ids of every
     * stored MongoDB and SQL connection into one set for the color and element preferences.
     */
    public static ConnectionManager2 getInstance() {
        if (instance == null) {
            instance = new ConnectionManager2();

            // The inner getInstance call returns the object just assigned to instance, so it does
            // not construct again. Null resource ids are dropped, and the set merges ids that
            // appear in both stores.
            final Set recentKeys = getInstance().store.getAllConnectionInfos().stream()
                    .map(it -> it.getMetadata().getResourceId())
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
            recentKeys.addAll(SqlConnectionManager.getInstance().store.getAllConnectionInfos().stream()
                    .map(it -> it.getMetadata().getResourceId())
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet()));
            ColorPreferenceStore.setRecentKeys(recentKeys);
            ElementPreferences.setActiveUserIds(recentKeys);
        }
        return instance;
    }

    // Compares two connections, ignoring identity, placement, hosts, last use and credentials.
    private static boolean haveSameSettings(Connection4 me, Connection4 other) {
        // The setters below work on new objects built from the two arguments, so the caller's
        // connections are not changed by the comparison.
        final Connection4 myself = new Connection4(me);
        final Connection4 different = new Connection4(other);

        // Identity, placement and host list are copied from one side to the other so that they
        // can never cause a mismatch; the last use is kept outside the connection objects.
        different.setUuid(myself.getUuid());
        different.setStoreId(myself.getStoreId());
        different.setParentUuid(myself.getParentUuid());
        different.setServers(myself.getServers());
        different.setResource(myself.getResource());

        // Credentials are left out of the comparison, so a changed password alone does not make
        // two connections differ.
        different.setUsername(myself.getUsername());
        different.setPassword(myself.getPassword());
        different.setPassword(myself.getSSLClientCertPassword(), myself.isSavePassword());
        different.setStoredSessionToken(myself.getStoredSessionToken());
        different.setSshCredentials(myself.getSshCredentials());
        // With identity, hosts and credentials already made equal, isContentEqual decides only on
        // the settings that remain.
        return myself.isContentEqual(different);
    }

    /**
     * Resets the recent-connections limit to zero and persists it; when it is already zero, the
     * properties are not saved again.
     */
    public void clearProgressCount() {
        if (AppProperties.getInstance().getRecentConnectionsLimit() == 0) {
            return;
        }

        AppProperties.getInstance().setRecentConnectionsLimit(0);
        AppProperties.getInstance().saveProperties();
    }

    /**
     * Same as refreshConnectionAndRun with no follow-up action.
     */
    public void refreshConnection(
            Connection3 connection,
            ErrorReporter tracker,
            ConnectionRefreshListener listener
    ) {
        refreshConnectionAndRun(connection, tracker, listener, null);
    }

    /**
     * Runs on its own named thread. It first tries to refresh the database names on the existing
     * session. If that answers false or throws ConnectionException, it opens a fresh session from
     * the same connection info. The listener then gets the old session and the one to use, which
     * is null when reconnecting failed.
     */
    public void refreshConnectionAndRun(
            Connection3 connection3, ErrorReporter tracker, ConnectionRefreshListener listener, Runnable runnable
    ) {
        final Runnable loader = () -> {
            boolean reuse;
            try {
                reuse = connector.refreshDatabaseNames(connection3, false);

            } catch (ConnectionException ex) {
                // A failed refresh is handled the same way as a refresh that reports the session
                // cannot be reused.
                reuse = false;
            }
            Connection3 connection2 = null;
            if (!reuse) {
                // No target host is given, so connectTracked leaves the choice of server to the
                // connector, and a null tracker makes connectInternal supply a default progress
                // dialog.
                connection2 = connectTracked(connection3.getConnectionInfo(), tracker, null);
            }
            final Connection3 resolved = reuse ? connection3 : connection2;

            // Listener and follow-up action must run on the SWT display thread; asyncExec queues
            // them and lets this worker thread finish without waiting, and the runnable always
            // runs after the listener.
            Display.getDefault().asyncExec(() -> {
                listener.connectionRefreshed(connection3, resolved);
                if (runnable != null) runnable.run();
            });
        };

        final NamedThread connectThread = new NamedThread(loader, "ConnectionManager::refreshTask");
        connectThread.start();
    }

    public CursorContext getConnector() {
        return this.connector;
    }

    public ConnectionProviderCache getLocalRegistry() {
        return this.localRegistry;
    }

    /**
     * Looks up the connection and prompts for missing credentials on the calling thread. When the
     * id is unknown or a prompt is cancelled, the listener is called at once with null and the
     * result of openWindow. Otherwise a ConnectTask does the connect on a named thread.
     */
    public void connectById(UUID connectionId, Shell parentShell, ConnectionRefreshListener listener) {
        Connection4 connection2 = null;

        Connection4 connection = (Connection4) findConnection(connectionId);
        if (connection != null) {
            connection2 = prepareConnection(connection, parentShell);
        }

        if (connection2 == null) {
            listener.connectionRefreshed(null, (Connection3) openWindow(parentShell));
            return;
        }

        final Runnable connectTask = createConnectTask(
                connection2, null, parentShell, listener);

        final NamedThread connectThread = new NamedThread(connectTask, "ConnectionManager::connectTask");
        connectThread.start();
    }

    /**
     * Wraps one connect in a ConnectTask; connectById passes null as the session.
     */
    private Runnable createConnectTask(
            Connection4 connection, Connection3 session, Shell parentShell, ConnectionRefreshListener listener
    ) {
        return new ConnectTask(this, parentShell, connection, listener, session);
    }

    /**
     * Connects with no target host and no SSH credential name, going through
     * connectWithCredentialName.
     */
    public ListenableFuture connectAsync(Connection4 info, ConnectMode mode, ErrorReporter tracker) {
        return connectWithTracker(info, mode, tracker, null);
    }

    /**
     * Null sessions are ignored. The heartbeat is stopped before the connector closes the session.
     */
    public void closeConnection(Connection3 session) {
        if (session == null) return;
        session.stopHeartbeat();
        Logger.debug("closing connection " + session.getDisplayName());
        connector.closeConnection(session);
    }

    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    public boolean isBusyDialog() {
        return true;
    }

    /**
     * Answers with every connection ConnectionCollector gathers.
     */
    @Override
    public List getSelection() {
        return ConnectionCollector.getAllConnections();
    }

    /**
     * Hands the consumer a list where every SRV entry is replaced by a standard replica-set copy
     * listing the discovered members. Without onlySelected, the list passes through unchanged.
     */
    @Override
    public void resolveSrvEntries(
            List connections, boolean onlySelected, Shell shell, Consumer consumer
    ) {
        if (onlySelected) {
            final List connectionList = new ArrayList<>();
            // Counts the entries still outstanding. The consumer gets the list only when this
            // reaches zero. For example, with three entries and one SRV, the two plain ones bring
            // it from 3 to 1 and the discovery callback brings it to 0 and delivers all three.
            final AtomicInteger taskCount = new AtomicInteger(connections.size());

            for (final Connection4 connection : (List<Connection4>) connections) {
                // Entries that are not SRV are kept as they are. The early return fires only when
                // this entry was the last outstanding, so no loop work is skipped.
                if (connection.getConnectionStringFormat() != ConnectionStringFormat.SRV) {
                    connectionList.add(connection);
                    if (taskCount.decrementAndGet() == 0) {
                        consumer.accept(connectionList.size() == connections.size() ?
                                connectionList : null);
                        return;
                    }
                    continue;
                }

                // Member discovery may answer later through the callback, so SRV copies are added
                // in the order their discoveries finish, not in input order.
                connection.discoverMembers(shell, this, (Consumer<ImportRequest>) request -> {
                    if (request.isValid()) {
                        // The copy turns the SRV entry into a standard replica-set connection, and
                        // each discovered server is rebuilt from its host and port alone.
                        final Connection4 ct = new Connection4(connection);
                        ct.setTopology(DeploymentType.REPLICA_SET);
                        ct.setClusterType(ConnectionStringFormat.STANDARD);

                        final List newEntries = new ArrayList<>();
                        for (final ServerAddress2 e : (List<ServerAddress2>) request.getFileDialog().getServers()) {
                            newEntries.add(new ServerAddress2(e.getHost(), e.getPort()));
                        }

                        final ServerAddress2[] serverAddressList = new ServerAddress2[newEntries.size()];
                        newEntries.toArray(serverAddressList);
                        ct.setServersFrom(serverAddressList);
                        connectionList.add(ct);
                        if (taskCount.decrementAndGet() == 0) {
                            consumer.accept(connectionList.size() == connections.size() ?
                                    connectionList : null);
                        }
                    } else {
                        // An invalid discovery result sends null right away. Its entry is never
                        // counted down, so the full list is not delivered afterwards.
                        consumer.accept(null);
                    }
                });

            }
        } else {
            // With onlySelected and an empty list, the loop does nothing and the consumer is never
            // called; this branch covers only the non-selected case.
            consumer.accept(connections);
        }
    }

    @Override
    protected void initTreeDialog(final Shell parentShell, final ConnectionOpenSource reason) {
        // The open reason is not used; the window is simply bound to this manager.
        treeDialog = new ConnectionManagerDialog(parentShell, this);
    }

    @Override
    protected void releaseWindow() {
        treeDialog = null;
    }

    /**
     * Creates an entry under the given folder through the full new-connection flow: the URI dialog
     * first, then the connection dialog, appended at the end with no SSH key. Answers null when
     * either dialog is cancelled.
     */
    Connection4 newConnectionWithId(UUID folderId) {
        final Connection4 ct = new Connection4();
        ct.setParentUuid(folderId);
        return addConnection(ct, false, -1, "");
    }

    protected Connection4 newConnection() {
        return new Connection4();
    }

    /**
     * Starts the connect before showing the progress dialog, then blocks in the dialog until it
     * closes. The future is returned only when the dialog ends with OK. A null future means a
     * check failed or a prompt was cancelled, and any pending tasks are reset.
     */
    @Override
    public ListenableFuture createConnectionAsync(
            UUID connectionId, Shell parentShell, ConnectMode connectMode
    ) {
        final Connection4 connection = (Connection4) findConnection(connectionId);
        if (connection == null) return null;

        final ProgressDialog tracker = createProgressDialog(parentShell);
        tracker.setConnectingTo(connection);
        // Auto-open is turned off so the dialog is shown only by the blocking open call below,
        // after the connect has been submitted.
        tracker.setAutoOpen(false);
        // The read-only server icon is used only when the read-only lock feature is available and
        // the connection is marked read-only.
        tracker.setIcon(ServerIcons.getServerIcon(
                AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && connection.isReadOnly()));
        final ListenableFuture future = connectAsync(connection, connectMode, tracker);

        if (future == null) {
            if (hasPendingTasks()) resetConnections();
            return null;
        }

        tracker.setBlockOnOpen(true);
        final int dialogStatus = tracker.open();

        if (Window.OK != dialogStatus) return null;
        return future;
    }

    /**
     * Opens the edit dialog for a stored connection and answers whether a change was saved. A
     * connection that is open in the tree and whose settings changed can only be saved as a new,
     * uniquely named entry. Otherwise the edited entry replaces the stored one through moveItem.
     */
    @Override
    public boolean updateConnections(UUID connectionId, List parents) {
        final Connection4 connection = (Connection4) findConnection(connectionId);
        if (null == connection) return false;

        final ConnectionDialog connectionDialog = new ConnectionDialog(findParentShell(), this);
        connectionDialog.setDialogTitle("Edit Connection");
        connectionDialog.setConnectionId(connectionId);
        // An IllegalArgumentException from loading the connection into the dialog is shown to the
        // user, and the edit stops without opening the dialog.
        try {
            connectionDialog.openConnection(connection);

        } catch (IllegalArgumentException ae) {
            MessageDialogs.showError(findParentShell(), "Error", ae);
            return false;
        }

        connectionDialog.setFolders(parents);
        // One-element array so the confirm gate lambda can hand the user's choice back to this
        // method.
        final boolean[] duplicated = new boolean[1];

        connectionDialog.setConfirmGate(() -> {
            final AppWindow window = AppWindow.getInstance();
            // Only changes that haveSameSettings counts matter here, so an edited password or host
            // list on an open connection does not force a new entry.
            final boolean openAsDuplicate = window.getConnectionManager().isConnected(connection.getUuid()) && !haveSameSettings(connection, connectionDialog.buildConnection());
            final boolean shouldCreateNew;
            if (openAsDuplicate) {
                shouldCreateNew = MessageDialogs.confirmWithLabel(findParentShell(),
                        "Connection currently in use",
                        "Changes to a connection cannot be saved while the connection is open in the " +
                                "connections tree. Do you wish to save the changes as a new connection instead?",
                        "Save as new connection");
                // Answering no makes the gate return false and refuse the confirmation.
                if (!shouldCreateNew) {
                    return false;
                }
            } else {
                shouldCreateNew = false;
            }
            duplicated[0] = shouldCreateNew;
            return true;
        });
        int rc = connectionDialog.open();

        // A cancelled edit still writes a failed Edit audit entry when the policy enables the
        // audit log.
        if (Window.OK != rc) {
            if (PolicyReader.isAuditLogEnabled()) {
                AuditLog.log(ZonedDateTime.now(),
                        "Connection Manager",
                        connectionDialog.buildConnection().getName(),
                        "Edit",
                        false);
            }
            return false;
        }

        final Connection4 updated = connectionDialog.buildConnection();
        connectionDialog.clearSecrets();

        // A changed color in the dialog clears the stored color preferences of the original
        // connection.
        if (connectionDialog.isColorChanged()) {
            Logger.debug("resetting connection color");
            connection.getColorPreferences().clearColors();
        }

        // Picks the first name not in use by adding a counter. For example, with both "Prod" and
        // "Prod (1)" present, the copy becomes "Prod (2)". The copy is appended and gets the
        // chosen SSH key.
        if (duplicated[0]) {
            final Set existingNames = (Set) getAllConnections()
                    .stream().map(r -> r.getName()).collect(Collectors.toSet());
            String name = updated.getName();
            int idx = 1;
            while (existingNames.contains(name)) {
                name = String.format("%s (%d)", updated.getName(), idx++);
            }
            updated.setName(name);
            insertItem(-1, updated);
            if (PolicyReader.isAuditLogEnabled()) {
                AuditLog.log(ZonedDateTime.now(),
                        "Connection Manager",
                        connectionDialog.buildConnection().getName(),
                        "New Connection",
                        true);
            }
            saveConnection(updated, connectionDialog.getSshKeyName());
            return true;

        } else if (PolicyReader.isAuditLogEnabled()) {
            AuditLog.log(ZonedDateTime.now(),
                    "Connection Manager",
                    connectionDialog.buildConnection().getName(),
                    "Edit",
                    true);
        }

        // The SSH key choice is saved only when moveItem reports that the edited entry took the
        // old one's place.
        boolean moved = moveItem(connection, updated);

        if (moved) {
            final String sshKeyName = connectionDialog.getSshKeyName();
            saveConnection(updated, sshKeyName);
            return true;
        }
        return false;
    }

    /**
     * Brings the SSH key assignment in line with the dialog, but only when a credential manager
     * exists. An empty or null key name removes the connection's assignment. A known key that is
     * not yet assigned to this connection is assigned. Any other name leaves the assignment
     * untouched. Errors are shown in a dialog.
     */
    private void saveConnection(Connection4 updated, String sshKeyName) {
        if (updated == null) return;
        SshCredentials.getInstance().ifPresent((Consumer<CredentialManager>) manager -> {
            try {
                if (sshKeyName == null || sshKeyName.isEmpty()) {
                    manager.clearConnectionCredential(updated);

                } else if (
                        manager.containsKey(sshKeyName)
                                && !manager.isAssigned(sshKeyName, updated.getUuid())
                ) {
                    manager.assignConnection(
                            (SshCredential) manager.get(sshKeyName),
                            updated,
                            "Connection Manager");
                }
            } catch (Exception ex) {
                MessageDialogs.showError(findParentShell(), "Error", ex);
            }
        });
    }

    @Override
    public void deleteItemsFromStore(Collection items) {
        super.deleteItemsFromStore(items);
        final Optional cm = SshCredentials.getInstance();
        if (cm.isEmpty()) return;
        for (final Connection4 ct : (Collection<Connection4>) items) {
            try {
                ((CredentialManager) cm.get()).clearConnectionCredential(ct);
            } catch (final Exception ex) {
                Logger.error(ex);
            }
        }
    }

    @Override
    protected void onItemsDeleted(final Collection nodes) {
        int quickCount = AppProperties.getInstance().getRecentConnectionsLimit();
        if (quickCount == 0) {
            return;
        }
        final Collection recentConnections = getVisibleConnections();
        for (final Connection4 connection4 : (Collection<Connection4>) nodes) {
            if (recentConnections.contains(connection4)) {
                --quickCount;
            }
            if (quickCount == 0) {
                break;
            }
        }
        AppProperties.getInstance().setRecentConnectionsLimit(quickCount);
        AppProperties.getInstance().saveProperties();
    }

    @Override
    void duplicateConnectionById(final UUID connectionId) {
        Connection4 connection = null;
        ShareableResource resource = null;

        final List connections = getAllConnections();
        for (final ShareableResource shareableResource : (List<ShareableResource>) connections) {
            if (!connectionId.equals(shareableResource.getMetadataUuid()))
                continue;

            final ShareableResource ri = ResourceCache.INSTANCE
                    .ensureResourceContentIsCached(shareableResource);
            if (ri != null) {
                connection = (Connection4) ri.getResource();
                resource = ri;
            }
            break;
        }

        if (null == connection) {
            return;
        }

        int idx = connections.indexOf(resource) + 1;
        duplicateConnection(connection, idx);
    }

    /**
     * Copies the connection under a fresh random UUID and gives it a name that differs from its
     * siblings in the same parent. The original's SSH credential name is passed on so the dialog
     * starts with it. The copy is stored only when the dialog is accepted, which is also what the
     * result reports.
     */
    protected boolean duplicateConnection(final Connection4 connection, final int index) {
        if (connection == null) {
            return false;
        }
        final Connection4 duplicated = new Connection4(connection);
        duplicated.setUuid(UUID.randomUUID());
        final List siblingNames = getAllConnections().stream()
                .filter(child -> Objects.equals(child.getParentId(), connection.getParentId()))
                .map(child -> child.getName())
                .toList();
        duplicated.setName(ListUtil.uniqueName(duplicated.getName(), siblingNames));
        final Optional cm = SshCredentials.getInstance();
        String credentialName = "";
        if (cm.isPresent()) {
            final SshCredential cr = ((CredentialManager) cm.get()).getCredential(connection.getUuid());
            if (cr != null) {
                credentialName = cr.getName();
            }
        }
        // Passing true as the clone flag skips the URI dialog and opens the connection dialog
        // directly on the copy.
        final Connection4 copy = addConnection(duplicated, true, index, credentialName);
        return copy != null;
    }

    /**
     * Keeps a connection that was shared with the user: a copy opens in the connection dialog and
     * is appended to the connections once saved. Answers whether it was saved.
     */
    public boolean storeConnection(final Connection4 connection) {
        return duplicateConnection(connection, -1);
    }

    public MongoConnectionsStore getResourceCache() {
        return this.resourceCache;
    }

    public ConnectionManagerDialog getTreeDialog() {
        return this.treeDialog;
    }

    @Override
    public List getSearchProviders() {
        return this.extraServices;
    }

    /**
     * Same as connectWithCredentialName without a credential name, so prepareConnection picks the
     * credentials.
     */
    public ListenableFuture connectWithTracker(
            final Connection4 source, final ConnectMode mode, final ErrorReporter tracker,
            final ServerAddress2 address
    ) {
        return connectWithCredentialName(source, mode, tracker, address, null);
    }

    /**
     * Checks the parent shell and enterprise URI licensing, prepares a credential-filled copy, and
     * submits the connect. Each early exit records a failed connect in telemetry. A missing parent
     * shell throws NullPointerException instead of returning null.
     */
    public ListenableFuture connectWithCredentialName(
            final Connection4 connection, final ConnectMode mode, final ErrorReporter tracker,
            final ServerAddress2 address, final String credentialName
    ) {
        final Shell parentShell = findParentShell();
        if (parentShell == null) {
            TelemetryLogger.INSTANCE.logConnected(connection, mode, false);
            throw new NullPointerException("Failed to select a parent shell.");
        }

        // Test connections skip the enterprise URI feature check; for any other mode, a connection
        // that needs it is refused when the check fails.
        if (!mode.equals(ConnectMode.TEST_CONNECTION) && connection.requiresEnterpriseUri()
                && !AppInfo.checkFeature(findParentShell(), AppFeature.ENTERPRISE_URI)) {
            TelemetryLogger.INSTANCE.logConnected(connection, mode, false);
            return null;
        }

        final Connection4 info;
        // A named SSH credential is used only when a credential manager exists and the name is not
        // empty; otherwise the default preparation runs.
        if (SshCredentials.getInstance().isPresent() && credentialName != null && !credentialName.isEmpty()) {
            info = prepareConnectionWithName(connection, parentShell, credentialName);
        } else {
            info = prepareConnection(connection, parentShell);
        }
        if (info == null) {
            TelemetryLogger.INSTANCE.logConnected(connection, mode, false);
            return null;
        }

        // Real connects that are not yet among the main window's connection infos raise the
        // recent-connections limit by one, up to MAX_QUICK_SLOTS.
        if (mode != ConnectMode.TEST_CONNECTION) {
            final AppWindow window = AppWindow.getInstance();
            final Collection recentConnections = window.getConnectionManager().getConnectionInfos();
            if (!recentConnections.contains(info)) {
                incrementQuickCount();
            }
        }

        return submitCallable(() -> connectAndLog(info, mode, tracker, address));
    }

    /**
     * Connects and records success in telemetry exactly when a session came back.
     */
    private Connection3 connectAndLog(
            final Connection4 info, final ConnectMode mode, final ErrorReporter tracker,
            final ServerAddress2 targetHost
    ) {
        final Connection3 session = connectTracked(info, tracker, targetHost);
        if (session != null) {
            TelemetryLogger.INSTANCE.logConnected(info, mode, true);
        } else {
            TelemetryLogger.INSTANCE.logConnected(info, mode, false);
        }
        return session;
    }

    /**
     * When the worker thread was interrupted, for example by a cancel, the new session is closed
     * and null is returned so no caller keeps it. If closing throws, the warning is logged and the
     * session is still returned. The interrupt flag is left set.
     */
    private Connection3 closeIfInterrupted(Connection3 session) {
        if (Thread.currentThread().isInterrupted()) {
            Logger.debug("Connection thread interrupted, closing {0}", session);
            try {
                closeConnection(session);
                session = null;
            } catch (final Exception ex) {
                Logger.warn(ex);
            }
        }
        return session;
    }

    /**
     * Prepares a prompted copy with no dry run and no named SSH key.
     */
    public Connection4 prepareConnection(Connection4 connection, Shell shell) {
        return prepareConnectionFlag(connection, shell, false);
    }

    public Connection4 prepareConnectionWithName(Connection4 connection, Shell shell, String nm) {
        return prepareConnectionFull(connection, shell, false, nm);
    }

    /**
     * In a dry run, any case that would need a prompt answers null, so a non-null result means the
     * connection can be used without asking the user.
     */
    public Connection4 prepareConnectionFlag(final Connection4 connection, final Shell parentShell, final boolean dryRun) {
        return prepareConnectionFull(connection, parentShell, dryRun, null);
    }

    /**
     * Returns a copy of the connection with any missing credentials asked for, or null when a
     * prompt is cancelled or, in a dry run, would be needed. The original connection is never
     * written to: every dialog callback fills the copy.
     */
    public Connection4 prepareConnectionFull(
            final Connection4 connection, final Shell parentShell, final boolean dryRun, final String sshKeyName
    ) {
        // Both flags are read from the original before the copy is made. A missing password
        // enables the mechanism prompts, and a missing client certificate passphrase is required
        // for the client-certificate prompt.
        final boolean secondaryConnection = !connection.isPasswordSet();
        final boolean primaryConnection = connection.isUseClientCertPassword()
                && !connection.getSSLClientCertPassword().hasPassword();

        final Connection4 result = new Connection4(connection);
        // A true answer from the authentication prompt stops preparation with null.
        if (Connection4.promptForAuthentication(result, parentShell, sshKeyName)) {
            return null;
        }

        if (secondaryConnection) {
            // Arrow-form cases do not fall through, so at most one mechanism dialog is shown.
            // Mechanisms not listed need no password prompt here. Each dialog shows the first
            // host, or an empty string when there is none.
            switch (connection.getAuthMechanism()) {
                case SHA1, SHA256 -> {
                    if (dryRun) {
                        return null;
                    }
                    final String serverHost = connection.getHostList().isEmpty()
                            ? "" : connection.getHostList().get(0);
                    final boolean cancelled = Connection4.openCredentialDialog(
                            parentShell,
                            "Authentication: Database",
                            String.format("Please provide the authentication details to connect to your MongoDB server.%nThey will be used to connect to:%n%nServer: %s%nDatabase: %s%n", serverHost, connection.getAuthenticationDatabase()),
                            connection,
                            (Consumer<char[]>) s -> result.setPasswordFromChars(s, false),
                            (Consumer<String>) result::setUsername,
                            AuthPromptType.USER_AND_PASSWORD);
                    if (cancelled) {
                        return null;
                    }
                }
                case LDAP -> {
                    if (dryRun) {
                        return null;
                    }
                    final String serverHost2 = connection.getHostList().isEmpty()
                            ? "" : connection.getHostList().get(0);
                    final boolean cancelled2 = Connection4.openCredentialDialog(
                            parentShell,
                            "Authentication: LDAP",
                            String.format("Please provide the authentication details to connect to your MongoDB database.%nThey will be used to connect to:%n%n%s%n", serverHost2),
                            connection,
                            (Consumer<char[]>) s -> result.setPasswordFromChars(s, false),
                            (Consumer<String>) result::setUsername,
                            AuthPromptType.USER_AND_PASSWORD);
                    if (cancelled2) {
                        return null;
                    }
                }
                case MONGODB_AWS -> {
                    if (dryRun) {
                        return null;
                    }
                    final String serverHost3 = connection.getHostList().isEmpty()
                            ? "" : connection.getHostList().get(0);
                    final boolean cancelled3 = Connection4.openCredentialDialog(
                            parentShell,
                            "Authentication: AWS Identity and Access Management (IAM)",
                            String.format("Please provide the authentication details to connect to your MongoDB database.%nThey will be used to connect to:%n%n%s%n", serverHost3),
                            connection,
                            (Consumer<char[]>) s -> result.setPasswordFromChars(s, false),
                            (Consumer<String>) result::setUsername,
                            AuthPromptType.MONGODB_AWS);
                    if (cancelled3) {
                        return null;
                    }
                }
                default -> {
                }
            }
        }

        // The certificate passphrase is asked for only when SSL and client certificates are both
        // on, the passphrase is in use but not stored, and a certificate path is set. The username
        // callback does nothing.
        if (connection.isSslEnabled()
                && connection.isClientCertificateEnabled()
                && primaryConnection
                && !Strings.isNullOrEmpty(connection.getClientCertificatePath())
        ) {
            if (dryRun) {
                return null;
            }
            final String serverHost4 = connection.getHostList().isEmpty() ? "" : connection.getHostList().get(0);
            final boolean cancelled4 = Connection4.openCredentialDialog(
                    parentShell,
                    "SSL - Client-side Certificate",
                    String.format("Please provide the authentication details for your Client Certificate.%n%nClient Certificate: %s%n%nYour Client Certificate will be used to connect to:%n%s%n", connection.getClientCertificatePath(), serverHost4),
                    connection,
                    (Consumer<char[]>) s -> result.setClientCertPassword(s, false),
                    s -> {
                    },
                    AuthPromptType.CLIENT_CERTIFICATE);
            if (cancelled4) {
                return null;
            }
        }

        // The copy is given the original's resource object before it is returned.
        result.setResource(connection.getResource());
        return result;
    }

    /**
     * Runs the URI dialog and then the connection dialog on a blank connection. JFace returns 0
     * for OK, so any other code means cancel and null. The built connection is returned without
     * being stored.
     */
    public Connection4 createNewConnection() {
        final NewConnectionDialog newConnectionDialog = new NewConnectionDialog(findParentShell());
        int rc = newConnectionDialog.open();
        if (0 != rc) return null;
        final String url = newConnectionDialog.getUri();

        final ConnectionDialog connectionDialog = new ConnectionDialog(findParentShell(), this, url);
        connectionDialog.setDialogTitle("New Connection");
        connectionDialog.setFolders(getFolders());
        connectionDialog.openConnection(new Connection4());
        rc = connectionDialog.open();
        if (0 != rc) return null;
        return connectionDialog.buildConnection();
    }

    /**
     * Edits the given connection in the dialog and returns the result without storing it, or null
     * on cancel.
     */
    public Connection4 editConnectionDialog(final Connection4 copy) {
        final ConnectionDialog connectionDialog = new ConnectionDialog(findParentShell(), this, null);
        connectionDialog.setDialogTitle("Edit Connection");
        connectionDialog.setFolders(getFolders());
        connectionDialog.openConnection(copy);
        int rc = connectionDialog.open();
        if (0 != rc) return null;
        return connectionDialog.buildConnection();
    }

    /**
     * Runs the connection dialog and, when it is accepted, inserts the result, creates any new
     * folders on its path, and syncs the SSH key. In clone mode the URI dialog is skipped.
     * Cancelling the URI dialog returns null without an audit entry. Cancelling the connection
     * dialog is audited, and the result is null.
     */
    private Connection4 addConnection(
            Connection4 input, boolean clone, int pos, String sshKey
    ) {
        String url = null;
        if (!clone) {
            NewConnectionDialog ncd = new NewConnectionDialog(findParentShell());
            if (ncd.open() != Window.OK)
                return null;
            url = ncd.getUri();
        }

        ConnectionDialog connectionDialog = new ConnectionDialog(findParentShell(), this, url);
        connectionDialog.setDialogTitle("New Connection");
        connectionDialog.setFolders(getFolders());
        connectionDialog.openConnection(input);
        connectionDialog.setSshKeyName(sshKey);

        Connection4 output = input;
        // The count is taken before the dialog opens so the insert position can be shifted by the
        // number of entries that went away meanwhile. For example, with pos 5 and the count going
        // from 10 to 9, the copy goes to 4.
        int connectionCount = getAllConnections().size();
        boolean openOk = Window.OK == connectionDialog.open();

        if (openOk) {
            output = connectionDialog.buildConnection();
            connectionDialog.clearSecrets();
            refreshSubtree(output, new ArrayList<>(connectionDialog.getNewFolders()));

            int newPos = pos - (connectionCount - getAllConnections().size());
            // A clone moved to another folder in the dialog no longer belongs next to its source,
            // so it is appended at the end.
            if (clone && !Objects.equals(input.getParentUuid(), output.getParentUuid())) {
                newPos = -1;
            }

            output.markModified();
            insertItem(newPos, output);

            Optional cm = SshCredentials.getInstance();
            if (cm.isPresent()) {
                // A key that exists and is not yet assigned to the new connection is assigned.
                // When no credential is found for the chosen name, the assignment is cleared.
                // Errors are only logged.
                final String keyName = connectionDialog.getSshKeyName();
                final SshCredential credential = (SshCredential) ((CredentialManager) cm.get()).get(keyName);
                try {
                    if (credential != null && !((CredentialManager) cm.get()).isAssigned(credential.getName(), output.getUuid())) {
                        ((CredentialManager) cm.get()).assignConnection(credential, output.getUuid(), "duplicate");

                    } else {
                        ((CredentialManager) cm.get()).clearConnectionCredential(output);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }

        if (PolicyReader.isAuditLogEnabled()) {
            AuditLog.log(ZonedDateTime.now(),
                    "Connection Manager",
                    output.getName(),
                    clone ? "Duplicate" : "New Connection",
                    openOk);
        }
        return openOk ? output : null;
    }

    /**
     * Runs the connection dialog prefilled from the URI and appends the result together with any
     * new folders on its path. Both outcomes are audited when the policy enables it.
     */
    void createConnectionFromUri(Connection4 connection, String uri) {
        final ConnectionDialog connectionDialog = new ConnectionDialog(findParentShell(), getInstance(), uri);
        connectionDialog.setDialogTitle("New Connection");
        connectionDialog.setFolders(getFolders());
        connectionDialog.openConnection(connection);
        final boolean openOk = Window.OK == connectionDialog.open();

        if (!openOk) {
            if (PolicyReader.isAuditLogEnabled()) {
                AuditLog.log(ZonedDateTime.now(), "Connection Manager", connection.getName(), "New Connection", false);
            }
            return;
        }
        final Connection4 output = connectionDialog.buildConnection();
        connectionDialog.clearSecrets();

        refreshSubtree(output, new ArrayList<>(connectionDialog.getNewFolders()));
        insertItem(-1, output);
        if (PolicyReader.isAuditLogEnabled()) {
            AuditLog.log(ZonedDateTime.now(), "Connection Manager", output.getName(), "New Connection", true);
        }
    }

    /**
     * Inserts the folders created in the dialog, but only those on the path from the root to the
     * saved connection, and only when one of them is its direct parent. Both calls pass a fresh
     * list, so the root entries added here do not reach the dialog.
     */
    private void refreshSubtree(
            Connection4 output, List<Connection2> newFolders
    ) {
        boolean refresh;
        // Copied before the root list is added below, so only folders that really are new can be
        // inserted.
        final List<Connection2> newChildFolders = new ArrayList<>(newFolders);
        final List allFolders = new ArrayList<>(newFolders).stream()
                .filter(connection -> Objects.equals(connection.getUuid(), output.getParentUuid()))
                .collect(Collectors.toList());

        refresh = !newFolders.isEmpty() && !allFolders.isEmpty();

        if (refresh) {
            // The path is built only when the local-resources root entry exists; without it,
            // nothing is inserted.
            Connection4 parentFolder = (Connection4) findConnection(ConnectionStore.getLocalResourcesUuid());
            List pathNodes = new ArrayList<>();
            refresh = false;
            try {
                if (parentFolder != null) {
                    newFolders.addAll(getRootList());
                    pathNodes = output.pathFromNodes(newFolders);
                    refresh = true;
                }
            } catch (final IllegalStateException ex) {
                Logger.error(ex, "Parent not found in path " + output.getUuid().toString());
                output.setParentUuid(ConnectionStore.getLocalResourcesUuid());
            }

            if (refresh) {
                Set newSubTreeUuids = new HashSet();
                pathNodes.forEach((Consumer<Connection2>) connection -> newSubTreeUuids.add(connection.getUuid()));

                List newSubTreeChildFolders = new ArrayList<>();
                newChildFolders.forEach(connection -> {
                    if (newSubTreeUuids.contains(connection.getUuid())) {
                        newSubTreeChildFolders.add(connection);
                    }
                });
                insertItems(-1, newSubTreeChildFolders);
            }
        }
    }

    @Override
    Pair parseUri(String uriString) throws UriParseException {
        try {
            return ConnectionUriCodec.parseUri(uriString);
        } catch (ServerDescriptionException e) {
            throw (UriParseException) new UriParseException().initCause(e);
        }
    }

    @Override
    public List parseList(String connectionString) {
        return ConnectionUriCodec.parseUriList(connectionString);
    }

    @Override
    String formatConnection(Connection4 ri, boolean secure, boolean sensitive, boolean useExportPassword, boolean includeConfigDoc) {
        // The codec receives folderPath so it can include the connection's folder path in the URI.
        return ConnectionUriCodec.buildUri(ri, this::folderPath, secure, sensitive, useExportPassword, includeConfigDoc);
    }

    @Override
    String toUriStrings(Collection models, boolean secure, boolean sensitive, boolean useExportPassword, boolean includeConfigDoc) {
        return ConnectionUriCodec.exportConnections(models, this::folderPath,
                secure, sensitive, useExportPassword, includeConfigDoc);
    }

    @Override
    Connection4 getConnection(UUID uuid) {
        return (Connection4) findConnection(uuid);
    }

    /**
     * The folders from the root down to the connection, the connection last.
     */
    private List<Connection2> folderPath(Connection4 connection) {
        return (List<Connection2>) connection.groupPathOf((Function<UUID, Connection2>) this::getConnection);
    }

    /**
     * Every stored connection whose content can be loaded, in tree order.
     */
    private List getAllConnectionsSorted() {
        return (List) getResourceCache().loadSortedConnections()
                .stream()
                .map(r -> ResourceCache.INSTANCE.ensureResourceContentIsCached((ShareableResource) r))
                .filter(Objects::nonNull)
                .map(r -> (Connection4) ((ShareableResource) r).getResource())
                .collect(Collectors.toList());
    }

    @Deprecated
    public Connection3 getConnectionByName(String name) throws ConnectionException {
        Connection4 ri = null;
        for (final Connection4 ex : (List<Connection4>) getAllConnectionsSorted()) {
            if (ex.getName().equals(name)) {
                ri = ex;
                break;
            }
        }
        if (ri == null) return null;
        return connectDirect(ri);
    }

    final Connection3 connectDirect(Connection4 info) throws ConnectionException {
        return connector.connectDefault(info);
    }

    /**
     * Resolve and establish a connection
     */
    @Override
    ListenableFuture connectAsync(Connection4 details, ErrorReporter tracker) {
        final Shell parentShell = findParentShell();
        if (null == parentShell) {
            Logger.error("Failed to select a parent shell.");
            return null;
        }

        if (details.getConnectionStringFormat() == ConnectionStringFormat.STANDARD) {
            if (details.getServers().isEmpty()) {
                final String message = "The Replica Set Member Discovery feature needs at least one seed server to work.\n\nPlease add at least one replica set member to the list.";
                MessageDialog.openInformation(parentShell, "Replica Set Discovery", message);
                return null;
            }
        }

        if (details.getConnectionStringFormat() == ConnectionStringFormat.SRV) {
            if (Strings.isNullOrEmpty(details.getSrvHost())) {
                final String message = "The Replica Set Member Discovery feature needs seedlist server to work.\n\nPlease add seedlist server in the textbox.";
                MessageDialog.openInformation(parentShell, "Replica Set Discovery", message);
                return null;
            }
        }

        final Connection4 info = prepareConnection(details, parentShell);
        if (info == null) return null;
        // The prepared copy is forced into multiple-server cluster mode.
        info.setConnectionMode(ClusterConnectionMode.MULTIPLE);

        return submitCallable(() -> {
            final Connection3 session;
            try {
                session = connectInternal(info, tracker, null);

            } catch (ConnectionException e) {
                // A ConnectionException makes the future yield null instead of failing.
                return null;
            }
            return closeIfInterrupted(session);
        });
    }

    /**
     * Raises the stored recent-connections limit by one and saves it. For example, 7 becomes 8,
     * and at MAX_QUICK_SLOTS (8) nothing changes.
     */
    private void incrementQuickCount() {
        int quickCount = AppProperties.getInstance().getRecentConnectionsLimit();
        if (quickCount >= MAX_QUICK_SLOTS) return;

        AppProperties.getInstance().setRecentConnectionsLimit(++quickCount);
        AppProperties.getInstance().saveProperties();
    }

    /**
     * Returns the first connections in sorted order, as many as the recent-connections limit
     * allows. Hidden ones are skipped unless the license is enterprise. The limit is applied
     * before content loading, so an entry whose content cannot be loaded still uses a slot and the
     * result can be shorter than the limit.
     */
    public Collection getVisibleConnections() {
        final Collection recentConnections = (Collection) getResourceCache().
                loadSortedConnections()
                .stream()
                .filter(r -> AppInfo.getLicense().isEnterprise()
                        || !Connection4.isHidden(((ShareableResource) r).getMetadata().getSecurityInfo()))
                .limit(AppProperties.getInstance().getRecentConnectionsLimit())
                .map(r -> ResourceCache.INSTANCE.ensureResourceContentIsCached((ShareableResource) r))
                .filter(Objects::nonNull)
                .map(r -> (Connection4) ((ShareableResource) r).getResource())
                .collect(Collectors.toList());
        return recentConnections;
    }

    /**
     * With a null type, answers every sorted connection that has any quick-connect shortcut.
     * Otherwise it answers those whose shortcut is exactly the given type. Hidden connections are
     * left out unless the license is enterprise.
     */
    public List getConnectionsByType(ShortcutAction2 type) {

        return (List) getResourceCache().loadSortedConnections()
                .stream()
                .filter(r -> (type == null && Connection4.getQuickConnectShortcut(((ShareableResource) r).getMetadata().getResourceId()) != null)
                        || type != null && Connection4.getQuickConnectShortcut(((ShareableResource) r).getMetadata().getResourceId()) == type)
                .filter(r -> AppInfo.getLicense().isEnterprise()
                        || !Connection4.isHidden(((ShareableResource) r).getMetadata().getSecurityInfo()))
                .map(r -> ResourceCache.INSTANCE.ensureResourceContentIsCached((ShareableResource) r))
                .filter(Objects::nonNull)
                .map(r -> (Connection4) ((ShareableResource) r).getResource())
                .collect(Collectors.toList());
    }

    /**
     * A ConnectionException is swallowed and gives null. A connected session gets the current time
     * as its last-connected time, has its heartbeat stopped, and is registered with the pool
     * before the interrupt check.
     */
    private Connection3 connectTracked(
            Connection4 details
            , ErrorReporter tracker
            , ServerAddress2 targetHost) {
        Connection3 session = null;
        try {
            session = connectInternal(details, tracker, targetHost);
            if (session.isConnected()) {
                session.getConnectionInfo().setLastConnected(Instant.now());
                session.stopHeartbeat();
                session.registerWithPool();
            }
        } catch (ConnectionException e) {
        }
        return closeIfInterrupted(session);
    }

    /**
     * Connects to a server, providing a default progress dialog when no tracker is given
     */
    private Connection3 connectInternal(
            Connection4 ri, ErrorReporter tracker
            , ServerAddress2 targetHost) throws ConnectionException {
        // If the default dialog cannot be created because SWT fails, the error is logged and the
        // connect goes on with a null tracker.
        if (tracker == null) {
            try {
                Logger.warn("No progress tracker: Providing default ProgressDialog");
                tracker = createProgressDialog(findParentShell());
                ((ProgressDialog) tracker).setConnectingTo(ri);
            } catch (SWTException | SWTError ex) {
                Logger.error(ex, "Failed to get a Shell for a default ProgressDialog. ");
            }
        }

        // Any ProgressDialog tracker, supplied or created here, gets the read-only icon when the
        // lock feature is available and the connection is read-only.
        if (tracker instanceof ProgressDialog) {
            ((ProgressDialog) tracker).setIcon(ServerIcons.getServerIcon(
                    AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && ri.isReadOnly()));
        }

        return connector.connect(ri, tracker, targetHost);
    }

    /**
     * Cancelling the dialog calls resetConnections.
     */
    public ProgressDialog createProgressDialog(final Shell shell) {
        final ProgressDialog tracker = new ProgressDialog(shell);
        tracker.addCancelListener(this::resetConnections);
        return tracker;
    }

    /**
     * Opens the manager window in select mode with the first connection in tree order preselected.
     * Answers the chosen connection, or null on cancel. The finally block clears the window
     * reference on every exit, including exceptions.
     */
    public Connection4 selectConnection(Shell parentShell) {
        try {
            treeDialog = new ConnectionManagerDialog(parentShell, this, OpenOrSelectMode.SELECT);

            final List nodes = getAllConnectionsSorted();
            treeDialog.setSelected(!nodes.isEmpty() ? (Connection4) nodes.get(0) : null);
            final int result = treeDialog.open();
            if (result != Window.OK) {
                return null;
            }
            return treeDialog.getSelectedConnection();
        } finally {
            releaseWindow();
        }
    }

    @Override
    public ConnectionManagerDialog getWindow() {
        return getTreeDialog();
    }

    @Override
    public MongoConnectionsStore getFolderProvider() {
        return getResourceCache();
    }

    /**
     * Bridges the generic duplicate call to the Connection4 version; the item must be a
     * Connection4.
     */
    @Override
    protected boolean duplicateConnection(Connection2 item, int position) {
        return duplicateConnection((Connection4) item, position);
    }

    @Override
    protected Connection2 createConnection() {
        return newConnection();
    }

    /**
     * Bridges to newConnectionWithId, so creating in a folder runs the full dialog flow.
     */
    @Override
    Connection2 createItemInFolder(UUID id) {
        return newConnectionWithId(id);
    }

    @Override
    String describeConnection(Connection2 model, boolean secure, boolean sensitive, boolean useExportPassword, boolean includeConfigDoc) {
        return formatConnection((Connection4) model, secure, sensitive, useExportPassword, includeConfigDoc);
    }

    /**
     * Opened from the manager window with connecting disabled: edits the connection.
     */
    @Override
    protected boolean connectAsync(Connection2 connection, int methodSource) {
        // The method source is not used.
        return updateConnections(connection.getId(), getFolders());
    }

    @Override
    public void closeSession(ClosedCheckable session) {
        closeConnection((Connection3) session);
    }

    /**
     * The info must be a Connection4; the call goes on to the mode-based connect.
     */
    @Override
    public Future connectAsync(Connection2 info, ConnectMode mode, ErrorReporter tracker) {
        return connectAsync((Connection4) info, mode, tracker);
    }

    /**
     * Unknown ids are ignored. The single connection is wrapped in a mutable ArrayList for the
     * delete.
     */
    @Override
    void removeConnection(UUID id) {
        final Connection2 connection = findConnection(id);
        if (connection != null) {
            deleteItemsFromStore(new ArrayList(List.of(connection)));
        }
    }

    /**
     * Unlike findConnection2, this casts directly, so an entry that is not a Connection4 makes it
     * throw ClassCastException.
     */
    @Override
    public Connection4 lookupConnection(UUID connectionId) {
        return (Connection4) super.findConnection(connectionId);
    }

    /**
     * The saved MongoDB connection with this id, or null when there is none
     * (folders answer null too).
     */
    @Override
    public Connection4 findConnection2(UUID id) {
        final Connection2 connection = findConnection(id);
        return connection instanceof Connection4 ? (Connection4) connection : null;
    }

}
