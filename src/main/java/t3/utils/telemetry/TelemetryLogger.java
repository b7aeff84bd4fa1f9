/*
 * Turns user actions, connection events and facts about the running environment into telemetry
 * events, each with an optional BSON Document of details, and hands them to registered listeners.
 * Each public log method builds its own details and calls the private log, which passes the event
 * and details to every listener added through addListener; with no listener registered, nothing is
 * delivered. Connections are sorted into local, network or other, and by cloud provider, by
 * helpers that match the first host and the connection URI against host suffixes. File paths and
 * connection ids are reported as integers taken from a SHA-512 digest, and document counts only as
 * range buckets. createGeneralDetails builds a full environment snapshot and needs
 * setConnectionManager and setSQLConnectionManager to have been called first.
 */
package t3.utils.telemetry;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;
import com.mongodb.MongoException;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.license.LicenseManager2;
import t3.common.certificates.AccountLicense;
import t3.common.certificates.UsageTokenStore;
import t3.common.edition.FreeEdition;
import app.compare.ComparisonConfig;
import t3.compare.ui.ComparisonSet;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.credentials.manager.CredentialAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.UndoableAction;
import t3.eldanex.gui.tour.TourKind;
import app.model.ResourceType;
import app.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnection;
import app.task2.DataMaskingUtils;
import app.task.ui.TaskType;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.settings.AppProperties;
import t3.utils.settings.OnlineSettingsStore;
import t3.utils.widgets.SwtUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectMode;
import app.utils.connman.ConnectionException;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection4;
import app.utils.docsview.ViewType;
import app.utils.export.ExportJob;
import t3.utils.export.source2.ExportSource;
import t3.utils.osversion.ProcessRunner;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.history.ActionLocation;
import t3.utils.history.BookmarkOrigin;
import t3.utils.history.BookmarkState;
import t3.utils.history.TabType;

/**
 * Single-constant enum, so all callers share one logger, one listener list and one per-session set
 * through INSTANCE.
 */
public enum TelemetryLogger {

    /**
     * The only instance; bookmark edits completed later through a CompletableFuture are also
     * logged through it.
     */
    INSTANCE;

    /**
     * Raw list of TelemetryListener objects, cast back to List<TelemetryListener> when events are
     * sent; addListener adds to it while holding its monitor.
     */
    private final List listeners = new ArrayList<>();
    /**
     * Strings recorded by logDocumentCount for this session and queried by
     * isCollectionDataAlreadySent; they are never removed.
     */
    private final Set collectionDataSendPerSession = new HashSet<>();
    /**
     * Source of the checkForUpdates value reported in the general snapshot, separate from the
     * notifyAboutUpdates value read from AppProperties.
     */
    private final OnlineSettingsStore onlineSettingsStore = new OnlineSettingsStore();

    /**
     * Set through setAppVersion and reported as version in createGeneralDetails; it stays null,
     * and is reported as null, until the setter runs.
     */
    private String appVersion;
    /**
     * Reported as licenseType in the general snapshot; null until setLicenseType is called.
     */
    private String licenseType;
    /**
     * Supplies the cached Mongo connections counted in createGeneralDetails, which dereferences it
     * without a null check.
     */
    private ConnectionManager2 connectionManager;
    /**
     * Supplies the SQL connections counted in createGeneralDetails; like connectionManager it must
     * be set before a general snapshot is built.
     */
    private SqlConnectionManager sqlConnectionHandler;

    /**
     * Maps a count to a string bucket so exact sizes are never reported. Ranges are half-open,
     * lower bound included. Example: 999 gives "<1000" from the first row; 5,000 skips row 0 and
     * matches row 1, giving "1000-10000"; 1,000,000,000 or more matches no row and gives
     * ">1000000000".
     */
    private static String getBucket(long count) {

        // Each row holds a lower and an upper bound, and every upper bound equals the next row's
        // lower bound, so any count from 0 up to 999,999,999 falls into exactly one row.
        final long ranges[][] = new long[][]{
                new long[]{0, 1_000},
                new long[]{1_000, 10_000},
                new long[]{10_000, 100_000},
                new long[]{100_000, 1_000_000},
                new long[]{1_000_000, 10_000_000},
                new long[]{10_000_000, 100_000_000},
                new long[]{100_000_000, 1_000_000_000},
        };

        // Rows are tried in ascending order, so the first match is the only match.
        for (int i = 0; i < ranges.length; i++) {
            // Only the first row has a zero lower bound, and it is reported as "<1000" instead of
            // "0-1000". Since this test has no lower limit, negative counts land here too.
            if (ranges[i][0] == 0 && count < ranges[i][1]) {
                return "<1000";
            }
            // Lower bound included and upper bound excluded, so 10,000 gives "10000-100000", not
            // "1000-10000".
            if (count >= ranges[i][0] && count < ranges[i][1]) {
                return ranges[i][0] + "-" + ranges[i][1];
            }
        }
        // Reached only when the count is at least the last upper bound.
        return ">1000000000";
    }

    /**
     * Collects the output lines of "lsb_release -a", each followed by a newline. Called from
     * createGeneralDetails only on Linux.
     */
    private static String getLinuxDistroInfo() {
        StringBuilder sb = new StringBuilder();
        // Program name and argument are separate list items, as ProcessRunner.runCommand expects a
        // command list.
        List<String> commands = List.of("lsb_release", "-a");
        try {
            // Lines are appended in the order ProcessRunner returns them; a command with no output
            // leaves the result empty.
            ProcessRunner.runCommand(commands).forEach(s -> {
                sb.append(s).append('\n');
            });
        } catch (InterruptedException | IOException e) {
            // A failure is only logged at debug level, so the snapshot still gets built, with
            // whatever lines were gathered before the failure, possibly none.
            Logger.debug(e, "Error whilst attempting to read distro info.");
        }
        // Never null; the empty string stands for "no distro information".
        return sb.toString();
    }

    /**
     * Listeners receive events in the order they were added; adding the same listener twice makes
     * it receive each event twice.
     */
    public void addListener(TelemetryListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Plain setter with no validation; its value is only read when createGeneralDetails runs.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    /**
     * Must be called before createGeneralDetails, which iterates this manager's resource cache.
     */
    public void setConnectionManager(ConnectionManager2 connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * Must be called before createGeneralDetails, which iterates this handler's folder provider.
     */
    public void setSQLConnectionManager(SqlConnectionManager sqlConnectionHandler) {
        this.sqlConnectionHandler = sqlConnectionHandler;
    }

    /**
     * Events with no extra data reach listeners with a null details argument, not an empty
     * Document.
     */
    private void log(TelemetryEvent event) {
        log(event, null);
    }

    /**
     * Core dispatch used by every public method: calls receive on each listener in list order. An
     * exception thrown by one listener is not caught here, so it stops delivery to the listeners
     * after it and reaches the caller.
     */
    private void log(TelemetryEvent event, Document details) {

        // The raw field is cast to the typed list so each element can be used as a
        // TelemetryListener.
        for(TelemetryListener listener: (List<TelemetryListener>) listeners) {
            listener.receive(event, details);
        }
    }

    /**
     * Builds the shared details for Mongo connection events. Key order in the Document follows the
     * append order: type, cloudDB (network only), shared, mode and success when given, proxy when
     * not direct, then authMode.
     */
    private Document createConnectionDetails(Connection4 connection, ConnectMode connectMode, Boolean success) {

        final Document details = new Document();

        // Fills type and, for network hosts, cloudDB; see createConnectionTypeDetails for the
        // order of the tests.
        createConnectionTypeDetails(connection, details);

        // Whether the connection lives in a shared folder, taken straight from the connection.
        details.append("shared", connection.isInSharedFolder());

        // Disconnect and failure events pass null here, so their details have no mode key.
        if(connectMode != null) {
            details.append("mode", connectMode.toString());
        }

        // A Boolean object is used so that "unknown" (null) can be told apart from false; null
        // leaves the key out.
        if(success != null) {
            details.append("success", success);
        }

        // Adds proxy only for SOCKS or HTTP proxies; a direct connection gets no proxy key.
        createConnectionProxyDetails(connection, details);

        // The name of the auth mechanism enum constant is reported, not its display text.
        details.append("authMode", connection.getAuthMechanism().name());

        return details;
    }

    /**
     * Sorts the connection into local, network or other and, for network hosts, adds a cloud
     * provider. Local wins first, so a tunnel-free localhost connection is never classified by
     * provider.
     */
    private void createConnectionTypeDetails(Connection4 connection, Document details) {
        // Default for hosts that are neither local nor on any known hosting or cloud suffix list.
        String connType = "other";
        // isLocalConnection returns false whenever an SSH tunnel is on, so tunnelled connections
        // fall through to the network test.
        if (isLocalConnection(connection)) {
            connType = "local";

        } else if (isNetworkConnection(connection)) {
            connType = "network";

            // Atlas is tested first, then DocumentDB, then Cosmos DB. The first match decides; a
            // network host matching none of them is labelled "other".
            if(isAtlasConnection(connection)) {
                details.append("cloudDB", "atlas");

            } else if(isDocumentDBConnection(connection)) {
                details.append("cloudDB", "documentdb");

            } else if(isCosmosDBConnection(connection)) {
                details.append("cloudDB", "cosmosdb");

            } else {
                details.append("cloudDB", "other");
            }
        }

        // type goes in after cloudDB, so for network connections cloudDB comes first in the
        // Document.
        details.append("type", connType);
    }

    /**
     * Shared by the Mongo details builder; the SQL builder repeats the same two tests inline.
     */
    private static void createConnectionProxyDetails(Connection4 connection, Document details) {
        Proxy proxy = connection.getProxy();
        // Proxy types other than SOCKS and HTTP add nothing, so readers must treat a missing proxy
        // key as a direct connection.
        if(proxy.type() == Proxy.Type.SOCKS) {
            details.append("proxy", "socks");

        } else if(proxy.type() == Proxy.Type.HTTP) {
            details.append("proxy", "http");
        }
    }

    /**
     * Details for SQL connection events: only local or network, with no "other" case and no cloud
     * provider, plus shared and the proxy type.
     */
    private Document createConnectionDetails(SqlConnection connection) {

        final Document details = new Document();

        String connType;
        if (isLocalConnection(connection)) {
            connType = "local";

        } else {
            connType = "network";
        }

        // Unlike the Mongo builder, type is appended before shared.
        details.append("type", connType);

        details.append("shared", connection.isInSharedFolder());

        // Same proxy rule as createConnectionProxyDetails, written out again for SqlConnection.
        Proxy proxy = connection.getProxy();
        if(proxy.type() == Proxy.Type.SOCKS) {
            details.append("proxy", "socks");

        } else if(proxy.type() == Proxy.Type.HTTP) {
            details.append("proxy", "http");
        }

        return details;
    }

    /**
     * success may be null, in which case the details carry no success key.
     */
    public void logConnected(Connection4 connection, ConnectMode connectMode, Boolean success) {

        Document details = createConnectionDetails(connection, connectMode, success);
        log(TelemetryEvent.CONNECTED, details);
    }

    /**
     * Uses the shared connection details with no mode or success, plus the exception text when an
     * exception is given.
     */
    public void logFailedConnection(ConnectionException exception, Connection4 connection) {
        Document details = createConnectionDetails(connection, null, null);
        // A null exception still produces a CONNECTION_FAILED event, just with no message key.
        if(exception != null) {
            details.append("message", exception.getMessage());
        }
        log(TelemetryEvent.CONNECTION_FAILED, details);
    }

    /**
     * SQL counterpart of logConnected, with the smaller key set from the SqlConnection details
     * builder.
     */
    public void logConnected(SqlConnection connection) {

        Document details = createConnectionDetails(connection);
        log(TelemetryEvent.SQL_CONNECTED, details);
    }

    /**
     * The version string is stored as given, null included.
     */
    public void logConnectedVersion(String version) {

        Document details = new Document().append("version", version);
        log(TelemetryEvent.CONNECTED_VERSION, details);
    }

    public void logSQLConnectedVersion(String version) {

        Document details = new Document().append("version", version);
        log(TelemetryEvent.SQL_CONNECTED_VERSION, details);
    }

    /**
     * The errorCode argument is stored under the key response.
     */
    public void logObtainAccessTokenFailed(String domain, String lmApiUrl, String errorCode) {

        Document details = new Document()
                .append("domain", domain)
                .append("lmApiUrl", lmApiUrl)
                .append("response", errorCode);

        log(TelemetryEvent.OBTAIN_ACCESS_TOKEN_FAILED, details);
    }

    /**
     * Same connection details as a failure but with no message, so both events can be read the
     * same way.
     */
    public void logDisconnected(Connection4 connection) {
        Document details = createConnectionDetails(connection, null, null);
        log(TelemetryEvent.DISCONNECTED, details);
    }

    /**
     * SQL counterpart; reuses createConnectionDetails(SqlConnection).
     */
    public void logDisconnected(SqlConnection connection) {
        Document details = createConnectionDetails(connection);
        log(TelemetryEvent.SQL_DISCONNECTED, details);
    }

    /**
     * The following open and view events carry no details, so listeners get null.
     */
    public void logOpenedConnectionFromMyConnectionResources() {
        log(TelemetryEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES);
    }

    public void logOpenedConnectionFromConnectionManagerList() {
        log(TelemetryEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST);
    }

    public void logOpenedConnectionFromToolbarDropDown() {
        log(TelemetryEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN);
    }

    public void logOpenedConnectionFromQuickstartPage() {
        log(TelemetryEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE);
    }

    public void logOpenedMongoAtlasLinkFromQuickstartPage() {
        log(TelemetryEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART);
    }

    /**
     * The origin passes through TextUtils2.toStringOrEmpty and is stored under registeredFrom. The
     * overload without an argument sends the same event with no details.
     */
    public void logOpenedCollectionView(String origin) {
        log(TelemetryEvent.OPENED_COLLECTION_VIEW, new Document("registeredFrom", TextUtils2.toStringOrEmpty(origin)));
    }

    public void logColorCodeConnection() {
        log(TelemetryEvent.COLOR_CODE_CONNECTION);
    }

    /**
     * Same event as the overload above, but with null details instead of a registeredFrom field.
     */
    public void logOpenedCollectionView() {
        log(TelemetryEvent.OPENED_COLLECTION_VIEW);
    }

    public void logOpenedCollectionViewCustomPageSize() {
        log(TelemetryEvent.OPENED_COLLECTION_VIEW_CUSTOM_PAGE_SIZE);
    }

    public void logOpenedViewView() {
        log(TelemetryEvent.OPENED_VIEW_VIEW);
    }

    public void logOpenedReferenceView() {
        log(TelemetryEvent.OPENED_REFERENCE_VIEW);
    }

    /**
     * The ten arguments are stored unchanged, one key each, in parameter order; viewType is the
     * only string among them.
     */
    public void logExecutedFindQueryInCollectionView(boolean isQuery, boolean isProjection, boolean isSort, boolean isSkip, boolean isLimit, boolean isQueryBuilder, String viewType, boolean isView, boolean allowDiskUse, boolean isCollation) {

        Document details = new Document()
                .append("isQuery", isQuery)
                .append("isProjection", isProjection)
                .append("isSort", isSort)
                .append("isSkip", isSkip)
                .append("isLimit", isLimit)
                .append("isQueryBuilder", isQueryBuilder)
                .append("viewType", viewType)
                .append("isView", isView)
                .append("allowDiskUse", allowDiskUse)
                .append("isCollation", isCollation);

        log(TelemetryEvent.EXECUTED_FIND_QUERY_IN_COLLECTION_VIEW, details);
    }

    public void logCopyAndPasteItemBetweenConnections() {
        log(TelemetryEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS);
    }

    public void logOpenedIndexTab() {
        log(TelemetryEvent.OPENED_INDEX_TAB);
    }

    /**
     * The origin is converted with TextUtils2.toStringOrEmpty and stored under registeredFrom, as
     * for the collection view.
     */
    public void logOpenedIntelliShell(String origin) {
        log(TelemetryEvent.OPENED_INTELLISHELL, new Document("registeredFrom", TextUtils2.toStringOrEmpty(origin)));
    }

    /**
     * Reports only an integer hash of the path, never the path itself. The other file-open methods
     * below follow the same pattern.
     */
    public void logOpenedFileInIntelliShell(String path) {

        // No path means no event at all, not an event without details.
        if(path == null) {
            return;
        }

        // The same path always gives the same integer, so repeated opens of one file can be
        // matched without exposing its name.
        Document details = new Document("hash", hash(path));

        log(TelemetryEvent.OPENED_FILE_IN_INTELLISHELL, details);
    }

    public void logEnabledQueryAssist() {
        log(TelemetryEvent.ENABLED_QUERY_ASSIST);
    }

    public void logDisabledQueryAssist() {
        log(TelemetryEvent.DISABLED_QUERY_ASSIST);
    }

    public void logExecutedQueryInIntelliShell(String mode, String viewType) {

        Document details = new Document()
                .append("executionStyle", mode)
                .append("viewType", viewType);

        log(TelemetryEvent.EXECUTED_QUERY_IN_INTELLISHELL, details);
    }

    /**
     * The SQL tab open event stores its origin under registeredFrom, like the IntelliShell and
     * aggregation events.
     */
    public void logOpenedSqlTab(String origin) {
        log(TelemetryEvent.OPENED_SQL_TAB, new Document("registeredFrom", TextUtils2.toStringOrEmpty(origin)));
    }

    /**
     * Null paths are skipped; otherwise the path is hashed exactly as in
     * logOpenedFileInIntelliShell.
     */
    public void logOpenedFileInSqlTab(String path) {

        if(path == null) {
            return;
        }

        Document details = new Document("hash", hash(path));

        log(TelemetryEvent.OPENED_FILE_IN_SQL_TAB, details);
    }

    /**
     * The tabName argument is stored as activeTab and resultType as querySource.
     */
    public void logExecutedQueryInSqlTab(String tabName,  String viewType, String resultType) {

        Document details = new Document()
                .append("activeTab", tabName)
                .append("viewType", viewType)
                .append("querySource", resultType);

        log(TelemetryEvent.EXECUTED_QUERY_IN_SQL_TAB, details);
    }

    /**
     * Same registeredFrom handling as the other tab-open events.
     */
    public void logOpenedAggregationScreen(String origin) {
        log(TelemetryEvent.OPENED_AGGREGATION_SCREEN, new Document("registeredFrom", TextUtils2.toStringOrEmpty(origin)));
    }

    /**
     * Hashes the path; null means no event.
     */
    public void logOpenedFileInAggregationScreen(String path) {

        if(path == null) {
            return;
        }

        Document details = new Document("hash", hash(path));

        log(TelemetryEvent.OPENED_FILE_IN_AGGREGATION_SCREEN, details);
    }

    /**
     * Whole-pipeline runs report the stage count but no stageNum, which is how they differ from
     * the per-stage events.
     */
    public void logExecutedEntirePipelineInAggregationScreen(int numStages, boolean isRetainResults, String viewType, boolean isView) {

        Document details = new Document()
                .append("numStages", numStages)
                .append("isRetainResults", isRetainResults)
                .append("viewType", viewType)
                .append("isView", isView);

        log(TelemetryEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, details);
    }

    /**
     * stageNum and numStages are stored as given; nothing here checks that stageNum is within
     * numStages.
     */
    public void logExecutedInputToStageInAggregationScreen(int stageNum, int numStages, boolean isRetainResults, String viewType, boolean isView) {

        Document details = new Document()
                .append("stageNum", stageNum)
                .append("numStages", numStages)
                .append("isRetainResults", isRetainResults)
                .append("viewType", viewType)
                .append("isView", isView);

        log(TelemetryEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, details);
    }

    /**
     * Same keys as the input-to-stage event; only the event constant differs.
     */
    public void logExecutedOutputFromStageInAggregationScreen(int stageNum, int numStages, boolean isRetainResults, String viewType, boolean isView) {

        Document details = new Document()
                .append("stageNum", stageNum)
                .append("numStages", numStages)
                .append("isRetainResults", isRetainResults)
                .append("viewType", viewType)
                .append("isView", isView);

        log(TelemetryEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, details);
    }

    public void logOpenedSearchTab() {
        log(TelemetryEvent.OPENED_SEARCH_TAB);
    }

    public void logOpenedCreateView() {
        log(TelemetryEvent.OPENED_CREATE_VIEW);
    }

    public void logOpenedEditView() {
        log(TelemetryEvent.OPENED_EDIT_VIEW);
    }

    public void logOpenedMapReduceScreen() {
        log(TelemetryEvent.OPENED_MAP_REDUCE_SCREEN);
    }

    /**
     * Same null check and hashing as the other file-open methods.
     */
    public void logOpenedFileInMapReduceScreen(String path) {

        if(path == null) {
            return;
        }

        Document details = new Document("hash", hash(path));

        log(TelemetryEvent.OPENED_FILE_IN_MAP_REDUCE_SCREEN, details);
    }

    /**
     * Opening and running the visual query builder share the single activeTab field and differ
     * only in event.
     */
    public void logOpenedVisualQueryBuilder(String activeTab) {

        Document details = new Document()
                .append("activeTab", activeTab);

        log(TelemetryEvent.OPENED_VQB, details);
    }

    public void logExecutedVisualQueryBuilder(String activeTab) {

        Document details = new Document()
                .append("activeTab", activeTab);

        log(TelemetryEvent.EXECUTED_VQB, details);
    }

    /**
     * Full map-reduce runs carry no stage key, unlike the two per-stage events that follow.
     */
    public void logExecutedFullJobInMapReduceScreen(boolean isRetainResults, String viewType) {

        Document details = new Document()
                .append("isRetainResults", isRetainResults)
                .append("viewType", viewType);

        log(TelemetryEvent.EXECUTED_FULL_JOB_IN_MAP_REDUCE_SCREEN, details);
    }

    /**
     * stage is a free-form string here, not a number as in the aggregation events.
     */
    public void logExecutedInputToStageInMapReduceScreen(String stage, boolean isRetainResults, String viewType) {

        Document details = new Document()
                .append("stage", stage)
                .append("isRetainResults", isRetainResults)
                .append("viewType", viewType);

        log(TelemetryEvent.EXECUTED_INPUT_TO_STAGE_IN_MAP_REDUCE_SCREEN, details);
    }

    /**
     * Same keys as the input-to-stage variant; the event constant is what tells the two apart.
     */
    public void logExecutedOutputFromStageInMapReduceScreen(String stage, boolean isRetainResults, String viewType) {

        Document details = new Document()
                .append("stage", stage)
                .append("isRetainResults", isRetainResults)
                .append("viewType", viewType);

        log(TelemetryEvent.EXECUTED_OUTPUT_TO_STAGE_IN_MAP_REDUCE_SCREEN, details);
    }

    /**
     * Both view types pass through TextUtils2.toStringOrEmpty before being stored under from and
     * to.
     */
    public void logSwitchedViewType(ViewType from, ViewType to) {

        Document details = new Document()
                .append("from", TextUtils2.toStringOrEmpty(from))
                .append("to", TextUtils2.toStringOrEmpty(to));

        log(TelemetryEvent.SWITCHED_VIEW_TYPE, details);
    }

    public void logOpenedStoredJsManager() {
        log(TelemetryEvent.OPENED_STORED_JS_MANAGER);
    }

    public void logOpenedSqlImportTab() {
        log(TelemetryEvent.OPENED_SQL_IMPORT_TAB);
    }

    public void logOpenedMigrationFromSqlTab() {
        log(TelemetryEvent.OPENED_MIGRATION_FROM_SQL_TAB);
    }

    public void logOpenedMigrationToSqlTab() {
        log(TelemetryEvent.OPENED_MIGRATION_TO_SQL_TAB);
    }

    public void logHackoladeSqlMigrationFileAdded() {
        log(TelemetryEvent.HACKOLADE_SQL_MIGRATION_FILE_ADDED);
    }

    public void logHackoladeSqlMigrationStarted() {
        log(TelemetryEvent.HACKOLADE_SQL_MIGRATION_STARTED);
    }

    public void logOpenedUsersTab() {
        log(TelemetryEvent.OPENED_USERS_TAB);
    }

    public void logOpenedRolesTab() {
        log(TelemetryEvent.OPENED_ROLES_TAB);
    }

    public void logOpenedGridFsTab() {
        log(TelemetryEvent.OPENED_GRIDFS_TAB);
    }

    public void logOpenedDataCompareAndSync() {
        log(TelemetryEvent.OPENED_DATA_COMPARE_AND_SYNC);
    }

    /**
     * Sends one event for the whole comparison set, holding a list with one summary Document per
     * comparison config, in the order getComparisons returns them.
     */
    public void logRanComparisonInDataCompareAndSync(ComparisonSet comparisonSet) {

        // An empty comparison set still sends the event, with an empty comparisons list.
        List comparisons = new ArrayList<>();
        for(ComparisonConfig config: (List<ComparisonConfig>) comparisonSet.getComparisons()) {

            // Matching on ID is reported as "ID"; any other matching is reported as
            // "SELECTED_FIELDS".
            String matchOn = config.isMatchOnId() ? "ID" : "SELECTED_FIELDS";
            // Sizes of the field lists are reported instead of the field names.
            int matchOnFields = config.getEffectiveMatchFields().size();
            String compareMode = config.getCompareMode().toString();
            int differentFields = config.getComparisonFields().size();
            int ignoredFields = config.getIgnoredFields().size();
            int batchSize = config.getBatchSize();
            // Each flag is the negation of TextUtils2.isEmptyJson applied to that side's filter
            // query.
            boolean isSourceFilter = !TextUtils2.isEmptyJson(config.getSourceConfig().getFilterQuery());
            boolean isTargetFilter = !TextUtils2.isEmptyJson(config.getTargetConfig().getFilterQuery());
            // Objects.equals treats two null filters as equal, so two missing filters count as the
            // same filter.
            boolean isSameFilter = Objects.equals(config.getSourceConfig().getFilterQuery(), config.getTargetConfig().getFilterQuery());

            // The local names and the reported keys differ: matchOnFields goes out as
            // numSelectedFields and differentFields as numSpecifiedFields.
            Document comparisonDetails = new Document()
                    .append("matchOn", matchOn)
                    .append("numSelectedFields", matchOnFields)
                    .append("compare", compareMode)
                    .append("numSpecifiedFields", differentFields)
                    .append("numIgnoredFields", ignoredFields)
                    .append("batchSize", batchSize)
                    .append("isSourceFilter", isSourceFilter)
                    .append("isTargetFilter", isTargetFilter)
                    .append("isSameFilter", isSameFilter)
                    .append("treatNumbersEqually", config.isNumbersEqual());

            comparisons.add(comparisonDetails);
        }

        // The list of per-comparison Documents is nested under a single comparisons key.
        Document details = new Document("comparisons", comparisons);

        log(TelemetryEvent.RAN_COMPARISON_IN_DATA_COMPARE_AND_SYNC, details);
    }

    public void logOpenedSchemaExplorer() {
        log(TelemetryEvent.OPENED_SCHEMA_EXPLORER);
    }

    /**
     * analysis is stored as analyze and sampleSize as analyzeN.
     */
    public void logRanAnalysisInSchemaExplorer(String analysis, int sampleSize, boolean isOmitArrayElements, boolean isQuery, boolean isSort) {
        Document details = new Document()
                .append("analyze", analysis)
                .append("analyzeN", sampleSize)
                .append("isOmitArrayElements", isOmitArrayElements)
                .append("isQuery", isQuery)
                .append("isSort", isSort);

        log(TelemetryEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, details);
    }

    /**
     * sqlFormat is always "N/A" here, keeping the key set in line with the SQL migration events.
     */
    public void logExecutedImport(String format, boolean isClipboard) {
        Document details = new Document()
                .append("sourceFormat", format)
                .append("isFromClipboard", isClipboard)
                .append("sqlFormat", "N/A");

        log(TelemetryEvent.EXECUTED_IMPORT, details);
    }

    /**
     * sqlFormat is reported through its enum constant name.
     */
    public void logExecutedMigrationFromSql(SqlFormat sqlFormat) {
        Document details = new Document()
                .append("sqlFormat", sqlFormat.name());

        log(TelemetryEvent.EXECUTED_MIGRATION_FROM_SQL, details);
    }

    /**
     * numberOfParentUnits goes out as numberOfExportUnits, the same key
     * createExportExecutionDetails uses.
     */
    public void logExecutedMigrationToSql(SqlFormat sqlFormat, int numberOfParentUnits, int numberOfIncrementalUnits) {
        Document details = new Document()
                .append("sqlFormat", sqlFormat.name())
                .append("numberOfExportUnits", numberOfParentUnits)
                .append("numberOfIncrementalUnits", numberOfIncrementalUnits);

        log(TelemetryEvent.EXECUTED_MIGRATION_TO_SQL, details);
    }

    /**
     * Only the unit count is reported.
     */
    public void logExecutedReschema(int numberOfUnits) {
        Document details = new Document()
                .append("numUnits", numberOfUnits);

        log(TelemetryEvent.EXECUTED_RESCHEMA, details);
    }

    /**
     * The details come from createExportTelemetryDetails; origin is stored as given, null
     * included.
     */
    public void logOpenExportTab(List units, t3.utils.export.source.ExportFormat format, String origin) {
        log(TelemetryEvent.OPENED_EXPORT_TAB, createExportTelemetryDetails(units, format, origin));
    }

    /**
     * Reports the export format name, the type name of each source and the origin.
     */
    private Document createExportTelemetryDetails(List units, t3.utils.export.source.ExportFormat format, String origin) {
        // Each element of units is cast to ExportSource, so any other element type throws
        // ClassCastException before anything is logged. The names keep the list order and may
        // repeat.
        List exportSources = units.stream().map(unit -> ((ExportSource) unit).getTypeName()).toList();
        return new Document("format", format.name()).append("exportSources", exportSources).append("origin", origin);
    }

    /**
     * The caller's exportDetails list is nested unchanged next to the unit counts.
     */
    public void logExecutedExport(ExportJob job, List exportDetails) {
        log(TelemetryEvent.EXECUTED_EXPORT, createExportExecutionDetails(job, exportDetails));
    }

    /**
     * Example: a job with 5 export units, 2 of them with incremental execution on, gives
     * numberOfExportUnits 5 and numberOfIncrementalUnits 2.
     */
    private Document createExportExecutionDetails(ExportJob job, List exportDetails) {

        // Stream count returns a long, narrowed to int for the Document.
        final int numIncrementalUnits = (int) job.getExportUnits().stream().filter(u -> u.isIncrementalExecutionEnabled()).count();

        return new Document()
                .append("numberOfExportUnits", job.getExportUnits().size())
                .append("numberOfIncrementalUnits", numIncrementalUnits)
                .append("exportDetails", exportDetails);
    }

    /**
     * The connection is reported as a hash of its id string, so counts from one connection can be
     * grouped without revealing it.
     */
    private Document createDatabaseCountDetails(ConnectionNode node, int dbCount) {
        return new Document()
                .append("hash", hash(node.getConnection().getConnectionInfo().getId().toString()))
                .append("count", dbCount);
    }

    public void logDatabaseCount(ConnectionNode node, int dbCount) {

        final Document details = createDatabaseCountDetails(node, dbCount);

        log(TelemetryEvent.DATABASE_COUNT, details);
    }

    /**
     * The hash input is the connection id, a dot and the database name, so equal database names on
     * different connections hash differently.
     */
    private Document createCollectionCountDetails(DatabaseNode node, int collCount) {
        return new Document()
                .append("hash", hash(node.getConnection().getConnectionInfo().getId() + "." + node.getName()))
                .append("count", collCount);
    }

    /**
     * Sends the collection count with the hashed database identity from
     * createCollectionCountDetails.
     */
    public void logCollectionCount(DatabaseNode node, int collCount) {

        final Document details = createCollectionCountDetails(node, collCount);

        log(TelemetryEvent.COLLECTION_COUNT, details);
    }

    /**
     * Tests whether the given string is among the keys logDocumentCount has recorded this session.
     */
    public boolean isCollectionDataAlreadySent(String linkName) {
        return collectionDataSendPerSession.contains(linkName);
    }

    /**
     * Sends only the bucket of the count, e.g. 12,345 documents go out as "10000-100000", then
     * records the collection key in the session set.
     */
    public void logDocumentCount(CollectionNode3 node, int docCount) {

        // The key is built from the connection node name, database name and collection name joined
        // with dots; it is kept only in memory and not sent.
        final String docHash = node.getConnectionNode().getName() + "." + node.getDatabaseName() + "." + node.getName();

        // The collection key itself is not part of the details.
        final Document details = new Document()
                .append("countRange", getBucket(docCount));

        // The event is sent before the key is recorded, so an exception from a listener leaves the
        // key out of the set.
        log(TelemetryEvent.DOCUMENT_COUNT, details);

        // HashSet ignores duplicates, so logging the same collection again changes nothing in the
        // set.
        collectionDataSendPerSession.add(docHash);
    }

    public void logInlineEditStarted() {
        log(TelemetryEvent.INLINE_EDIT_STARTED);
    }

    /**
     * eventDetails is stored under the key "current language", which contains a space.
     */
    public void logOpenedQueryCodeTab(String parentTab, String eventDetails) {

        // Key names here are fixed strings that listeners match on, so renaming them changes what
        // is reported.
        Document details = new Document()
                .append("parentTab", parentTab)
                .append("current language", eventDetails);

        log(TelemetryEvent.OPEN_QUERY_CODE_SUBTAB, details);
    }

    public void logQueryCodeSwitchComboLanguage(String parentTab, String from, String to) {

        Document details = new Document()
                .append("parentTab", parentTab)
                .append("from", from)
                .append("to", to);

        log(TelemetryEvent.QUERY_CODE_SWITCHED_LANGUAGE_DETAILS, details);
    }

    public void logClickOnToolbarIcon(String toolIconId) {

        final Document details = new Document()
                .append("toolIconId", toolIconId);

        log(TelemetryEvent.TOOLBAR_ICON_CLICK, details);
    }

    public void logOpenedCurrentOps() {
        log(TelemetryEvent.OPENED_CURRENT_OPS);
    }

    /**
     * A null exception still sends the event, with an empty Document instead of null details.
     */
    public void logFailedReadingCurrentOps(MongoException ex) {

        final Document details = new Document();

        // The driver error code and message are appended together, so either both are present or
        // neither is.
        if(ex != null) {
            details.append("code", ex.getCode()).append("message", ex.getMessage());
        }

        log(TelemetryEvent.FAILED_READING_CURRENT_OPS, details);
    }

    /**
     * restrictionMessage is stored as action and uiAction as result.
     */
    public void logNonCommercialRestrictionsOnConnectionsDialogShown(String restrictionMessage, String uiAction) {

        Document details = new Document()
                .append("action", restrictionMessage)
                .append("result", uiAction);

        log(TelemetryEvent.NON_COMMERCIAL_RESTRICTIONS_ON_CONNECTIONS_DIALOG_SHOWN, details);
    }

    public void logNonCommercialRestrictionsOnSelectConnectionsWizardAction(String restrictionMessage) {

        Document details = new Document()
                .append("action", restrictionMessage);

        log(TelemetryEvent.NON_COMMERCIAL_RESTRICTIONS_ON_SELECT_CONNECTIONS_WIZARD_ACTION, details);
    }

    /**
     * exitCode is stored as the integer given, with no interpretation.
     */
    public void logUpdateDownload(String fromVersion, String toVersion, int exitCode) {

        final Document details = new Document()
                .append("updatingFromVersion", fromVersion)
                .append("updatingToVersion", toVersion)
                .append("exitCode", exitCode);

        log(TelemetryEvent.UPDATE_DOWNLOAD, details);
    }

    public void logChangedDefaultCollectionView(String from, String to) {

        final Document details = new Document()
                .append("previousViewType", from)
                .append("newViewType", to);

        log(TelemetryEvent.DEFAULT_COLLECTION_VIEW_CHANGED, details);
    }

    /**
     * The action mode is reported through toString as verbosity; logExplainExecuted below uses the
     * same key.
     */
    public void logExplainFailed(t3.utils.explain.ActionMode actionMode) {

        final Document details = new Document()
                .append("verbosity", actionMode.toString());

        log(TelemetryEvent.EXPLAIN_FAILED, details);
    }

    public void logExplainExecuted(t3.utils.explain.ActionMode actionMode) {

        final Document details = new Document()
                .append("verbosity", actionMode.toString());

        log(TelemetryEvent.EXPLAIN_EXECUTED, details);
    }

    /**
     * True when the target is new, stored under isNewTarget.
     */
    public void logReschemaAddedTarget(boolean newTarget) {
        final Document details = new Document()
                .append("isNewTarget", newTarget);

        log(TelemetryEvent.RESCHEMA_ADDED_TARGET, details);
    }

    /**
     * The launch field is "scheduled" when scheduledLaunch is true and "manual" otherwise.
     */
    public void logTaskExecuted(TaskType taskType, boolean scheduledLaunch) {
        final Document details = new Document()
                .append("type", taskType.getType())
                .append("launch", scheduledLaunch ? "scheduled" : "manual");
        log(TelemetryEvent.TASK_EXECUTED, details);
    }

    /**
     * The list and the map are nested as given under type and schedule.
     */
    public void logTaskScheduled(List taskScheduledTypes, Map details) {
        final Document telemetryDetails = new Document()
                .append("type", taskScheduledTypes)
                .append("schedule", details);
        log(TelemetryEvent.TASK_SCHEDULED, telemetryDetails);
    }

    public void logTaskSchedulerOpened(List taskType) {
        final Document telemetryDetails = new Document()
                .append("type", taskType);
        log(TelemetryEvent.OPENED_TASK_SCHEDULER, telemetryDetails);
    }

    public void logTasksCloned(Map tasksCloned) {
        final Document telemetryDetails = new Document()
                .append("type", tasksCloned);
        log(TelemetryEvent.TASKS_CLONED, telemetryDetails);
    }

    public void logDataMaskingOpened() {
        log(TelemetryEvent.OPENED_DATA_MASKING_TAB);
    }

    public void logIntelliShellScriptTabOpened() {
        log(TelemetryEvent.OPENED_INTELLISHELL_SCRIPT_TAB);
    }

    /**
     * The details are built entirely by DataMaskingUtils.buildSummaryDocument from the command
     * flow.
     */
    public void logDataMaskingExecuted(List commandFlow) {
        final Document telemetryDetails = DataMaskingUtils.buildSummaryDocument(commandFlow);
        log(TelemetryEvent.EXECUTED_DATA_MASKING, telemetryDetails);
    }

    /**
     * Both cases share the same two-key Document; allTaskUnits only picks which event is sent.
     */
    public void logRunTaskUnits(String taskTabName, String exportFormatTypeTabName, boolean allTaskUnits) {
        final Document telemetryDetails = new Document()
                .append("taskTab", taskTabName)
                .append("runType", exportFormatTypeTabName);
        // True reports a run of all units, false a run of the selected units.
        if (allTaskUnits) {
            log(TelemetryEvent.RUN_ALL_TASK_UNITS, telemetryDetails);
        } else {
            log(TelemetryEvent.RUN_SELECTED_UNITS, telemetryDetails);
        }
    }

    /**
     * id must be non-null, since toString is called on it; the command is translated through
     * DataMaskingUtils before being stored.
     */
    public void logDataMaskingCmdExecuted(UUID id, UndoableAction action) {
        final Document telemetryDetails = new Document();
        telemetryDetails.put("unitID", id.toString());
        telemetryDetails.put("executed_command", DataMaskingUtils.translateCommand(action));
        log(TelemetryEvent.EXECUTED_DATA_MASKING_COMMAND, telemetryDetails);
    }

    /**
     * Shown and dismissed banners share the same two keys; the link-click event puts linkClicked
     * in place of bannerText.
     */
    public void logInAppBannerShown(String notificationKey, String bannerText) {
        final Document telemetryDetails = new Document("bannerText", bannerText)
                .append("notificationKey", notificationKey);
        log(TelemetryEvent.INAPP_BANNER_SHOWN, telemetryDetails);
    }

    public void logInAppBannerDismissed(String notificationKey, String bannerText) {
        final Document telemetryDetails = new Document("bannerText", bannerText)
                .append("notificationKey", notificationKey);
        log(TelemetryEvent.INAPP_BANNER_DISMISS_CLICKED, telemetryDetails);
    }

    public void logInAppBannerLinkClicked(String notificationKey, String linkName) {
        final Document telemetryDetails = new Document("linkClicked", linkName)
                .append("notificationKey", notificationKey);
        log(TelemetryEvent.INAPP_BANNER_LINK_CLICKED, telemetryDetails);
    }

    /**
     * Asks the supplier whether a bookmark was actually set, logs BOOKMARK_ADDED only when it
     * answers true, and returns that answer so callers can act on it.
     */
    public boolean logBookmarkAdded(TabType tabName, ActionLocation entryMode, Supplier isSet) {
        // The raw Supplier's result is cast to Boolean and unboxed here.
        if ((Boolean) isSet.get()) {
            logBookmarkEvent(tabName, entryMode, TelemetryEvent.BOOKMARK_ADDED);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unconditional form: logs the add without asking a supplier.
     */
    public void logBookmarkAdded(TabType tabName, ActionLocation entryMode) {
        logBookmarkEvent(tabName, entryMode, TelemetryEvent.BOOKMARK_ADDED);
    }

    /**
     * Logs the edit dialog opening at once, then logs the edit only if and when the future
     * completes with a saved state.
     */
    public void logEditBookmarkOpenedAndBookmarkEdited(TabType tabName, ActionLocation entryMode, CompletableFuture features) {
        // Logged before the future is attached, so the open event always comes before the edit
        // event.
        logEditBookmarkOpened(tabName, entryMode);

        // The callback runs on the thread that completes the future, or at once on this thread if
        // it is already complete. An exceptionally completed future skips it, so no edit event is
        // sent.
        features.thenAccept((Consumer) bookmarkState -> {
            if (((BookmarkState) bookmarkState).isSaved()) {
                INSTANCE.logBookmarkEdited(tabName, entryMode, (BookmarkState) bookmarkState);
            }

        });
    }

    public void logEditBookmarkOpened(TabType tabName, ActionLocation entryMode) {
        logBookmarkEvent(tabName, entryMode, TelemetryEvent.OPEN_EDIT_BOOKMARK);
    }

    public void logBookmarkEdited(TabType tabName, ActionLocation entryMode, BookmarkState bookmarkState) {
        logBookmarkEvent(tabName, entryMode, TelemetryEvent.BOOKMARK_EDITED, bookmarkState);
    }

    private void logBookmarkEvent(TabType tabName, ActionLocation entryMode, TelemetryEvent telemetryEventType) {
        logBookmarkEvent(tabName, entryMode, telemetryEventType, null);
    }

    /**
     * Shared builder for the bookmark events: parentTab, registeredFrom and method come from the
     * tab and entry mode, and isBookmarkChanged is added only when a state is passed.
     */
    private void logBookmarkEvent(TabType tabName, ActionLocation entryMode, TelemetryEvent telemetryEvent, BookmarkState bookmarkState) {
        // If either the tab or the entry mode is null, no event is sent at all.
        if (tabName != null && entryMode != null) {
            Document commandFlow = (new Document("parentTab", tabName.getTabName()))
                    .append("registeredFrom", entryMode.getLocation())
                    .append("method", entryMode.getMethod());

            // Only BOOKMARK_SAVED_AND_CHANGED gives true; any other state gives false, and a null
            // state leaves the key out.
            if (bookmarkState != null) {
                commandFlow.append("isBookmarkChanged", Boolean.valueOf(bookmarkState == BookmarkState.BOOKMARK_SAVED_AND_CHANGED));
            }

            log(telemetryEvent, commandFlow);
        }
    }

    /**
     * Reports how long each tour step took, capping every value at 99999 ms.
     */
    public void logFeatureTourUsage(TourKind tourId, long[] timePerStepMs) {
        // A null array sends nothing; an empty array sends "[]".
        if (timePerStepMs == null) {
            return;
        }

        // The cap is written into the caller's own array, so the caller sees the capped values
        // afterwards.
        for (int i = 0; i < timePerStepMs.length; ++i) {
            if (timePerStepMs[i] > 99999L) {
                timePerStepMs[i] = 99999L;
            }
        }

        // The array goes out as one string, e.g. {1200, 150000} becomes "[1200, 99999]".
        Document details = new Document("tourId", tourId.toString()).append("stepsTimes", Arrays.toString(timePerStepMs));

        log(TelemetryEvent.FEATURE_TOUR_SHOWN, details);
    }

    /**
     * Same null guard and keys as logBookmarkEvent, but the values come from a BookmarkOrigin.
     */
    public void logBookmarkApplied(TabType tabName, BookmarkOrigin origin) {
        if (tabName != null && origin != null) {
            Document entryModeTelemetry = (new Document("parentTab", tabName.getTabName()))
                    .append("registeredFrom", origin.getLocation())
                    .append("method", origin.getMethod());

            log(TelemetryEvent.BOOKMARK_APPLIED, entryModeTelemetry);
        }
    }

    /**
     * There is no null guard here, so tabName must be non-null.
     */
    public void logHistoryItemApplied(TabType tabName) {
        Document connectionDetails = new Document("parentTab", tabName.getTabName());
        log(TelemetryEvent.HISTORY_ITEM_APPLIED, connectionDetails);
    }

    /**
     * registeredFrom is always "Run button".
     */
    public void logBookmarkExecuted(String tabName, boolean isBookmarkChanged) {
        Document telemetryDetails = new Document("parentTab", tabName);
        telemetryDetails.append("registeredFrom", "Run button");
        telemetryDetails.append("isBookmarkChanged", isBookmarkChanged);
        log(TelemetryEvent.BOOKMARK_EXECUTED, telemetryDetails);
    }

    public void logCreateNewSharedFolder() {
        log(TelemetryEvent.CREATE_SHARED_FOLDER_OPENED);
    }

    /**
     * resourcesAdded is nested as resourceCount, and emails is the number of users reported as
     * userCount.
     */
    public void logCreateNewSharedFolderFinished(Map resourcesAdded, int emails, boolean isSuccessful, List exceptionMessages) {
        final Document telemetryDetails = new Document("resourceCount", resourcesAdded);
        telemetryDetails.append("userCount", emails);
        telemetryDetails.append("success", isSuccessful);
        // exceptionMessages must be non-null; the error key is added only when it has at least one
        // entry.
        if (exceptionMessages.size() > 0) {
            telemetryDetails.append("error", exceptionMessages);
        }
        log(TelemetryEvent.CREATE_SHARED_FOLDER_FINISHED, telemetryDetails);
    }

    public void logManageUserRoleForSharedFolderOpened() {
        log(TelemetryEvent.MANAGE_SHARED_FOLDER_USER_ROLES_OPENED);
    }

    /**
     * Same error-list rule as logCreateNewSharedFolderFinished: the list must be non-null and is
     * reported only when non-empty.
     */
    public void logUserRoleChangedForSharedFolder(boolean isSuccessful, List exceptionMessages) {
        final Document telemetryDetails = new Document("success", isSuccessful);
        if (exceptionMessages.size() > 0) {
            telemetryDetails.append("error", exceptionMessages);
        }
        log(TelemetryEvent.MANAGE_SHARED_FOLDER_USER_ROLES_ATTEMPTED, telemetryDetails);
    }

    public void logEmailVerificationBannerOpened(String location) {
        final Document telemetryDetails = new Document("location", location);
        log(TelemetryEvent.EMAIL_VERIFICATION_PROMPT_ATTEMPTED, telemetryDetails);
    }

    public void logRefreshServerResourcesClicked() {
        log(TelemetryEvent.REFRESH_RESOURCE_INFO_PANE_ATTEMPT);
    }

    public void logDisableTeamSharingFromPreference(boolean disabled) {
        Document details = new Document("teamSharingDisabled", disabled);
        log(TelemetryEvent.DISABLE_TEAM_SHARING_PREFERENCE_TAB, details);
    }

    /**
     * The resource type is reported through its description, as in the other quick-share events.
     */
    public void logQuickShareInvitationOpened(ResourceType resourceType) {
        final Document telemetryDetails = new Document("type", resourceType.getDescription());
        log(TelemetryEvent.QUICKSHARE_SEND_INVITE_OPENED, telemetryDetails);
    }

    public void logOnQuickShareInvitationSent(ResourceType resourceType, int emailCount, boolean isSuccessful) {
        final Document telemetryDetails = new Document("type", resourceType.getDescription());
        telemetryDetails.append("userCount", emailCount);
        telemetryDetails.append("success", isSuccessful);
        log(TelemetryEvent.QUICKSHARE_SEND_INVITE_FINISHED, telemetryDetails);
    }

    /**
     * The sharedFolder key takes the singleShareInvite argument and accepted takes the
     * sharedFolder argument.
     */
    public void logQuickShareAcceptInvite(boolean singleShareInvite, ResourceType resourceType, boolean sharedFolder, boolean acceptAll) {
        final Document telemetryDetails = new Document("sharedFolder", singleShareInvite);
        telemetryDetails.append("type", resourceType.getDescription());
        telemetryDetails.append("accepted", sharedFolder);
        telemetryDetails.append("acceptAll", acceptAll);
        log(TelemetryEvent.QUICKSHARE_ACCEPT_INVITE, telemetryDetails);
    }

    /**
     * The sharedFolder key takes the singleShareInvite argument, and rejected takes rejectOne.
     */
    public void logQuickShareRejectInvite(boolean singleShareInvite, ResourceType resourceType, boolean rejectOne, boolean rejectAll) {
        final Document telemetryDetails = new Document("sharedFolder", singleShareInvite);
        telemetryDetails.append("type", resourceType.getDescription());
        telemetryDetails.append("rejected", rejectOne);
        telemetryDetails.append("rejectAll", rejectAll);
        log(TelemetryEvent.QUICKSHARE_REJECT_INVITE, telemetryDetails);
    }

    public void logInAppRegistrationBrowserLaunch() {
        log(TelemetryEvent.PRODUCT_ACTIVATION_IN_APP_REGISTRATION_BROWSER_LAUNCH);
    }

    public void logInAppRegistrationCancelPressed(String details) {
        final Document telemetryDetails = new Document("currentPage", details);
        log(TelemetryEvent.PRODUCT_ACTIVATION_IN_APP_REGISTRATION_CANCEL_PRESSED, telemetryDetails);
    }

    public void logDisableTrialConfirmationDialogShown(boolean disableTrial) {
        Document details = new Document("trialDisabled", disableTrial);
        log(TelemetryEvent.DISABLE_TRIAL_CONFIRMATION_DIALOG_SHOWN, details);
    }

    public void logDisabledQueryAssistByDefaultForNewIntelliShellTabs() {
        log(TelemetryEvent.DISABLE_QUERY_ASSIST_BY_DEFAULT_FOR_NEW_INTELLISHELL_TABS);
    }

    public void logEnabledQueryAssistByDefaultForNewIntelliShellTabs() {
        log(TelemetryEvent.ENABLE_QUERY_ASSIST_BY_DEFAULT_FOR_NEW_INTELLISHELL_TABS);
    }

    public void logIndexOpen() {
        log(TelemetryEvent.INDEX_OPEN);
    }

    public void logIndexAdd() {
        log(TelemetryEvent.INDEX_ADD);
    }

    public void logIndexModify() {
        log(TelemetryEvent.INDEX_MODIFY);
    }

    public void logIndexDrop() {
        log(TelemetryEvent.INDEX_DROP);
    }

    public void logIndexHide() {
        log(TelemetryEvent.INDEX_HIDE);
    }

    public void logIndexUnHide() {
        log(TelemetryEvent.INDEX_UNHIDE);
    }

    public void logIndexCopy(){
        log(TelemetryEvent.INDEX_COPY);
    }

    public void logIndexPaste() {
        log(TelemetryEvent.INDEX_PASTE);
    }

    public void logCreateIndex() {
        log(TelemetryEvent.CREATE_INDEX);
    }

    public void logDropAndRecreateIndex() {
        log(TelemetryEvent.DROP_AND_RECREATE_INDEX);
    }

    public void logValidatorOpen(String source) {
        Document details = new Document("registeredFrom", source);
        log(TelemetryEvent.VALIDATOR_OPEN, details);
    }

    public void logValidatorAdded() {
        log(TelemetryEvent.VALIDATION_ADDED);
    }

    public void logValidatorModified() {
        log(TelemetryEvent.VALIDATION_MODIFIED);
    }

    public void logValidatorSavedNoChanges() {
        log(TelemetryEvent.VALIDATION_SAVED_WITH_NO_CHANGES);
    }

    public void logServerStatusSuccessful(){
        log(TelemetryEvent.SERVER_STATUS_SUCCESSFUL);
    }

    /**
     * The server status, charts and build info failure methods all share this rule: code and
     * message only when the exception is non-null, otherwise an empty Document.
     */
    public void logFailedReadingServerStatus(MongoException exception) {
        final Document details = new Document();
        if(exception != null) {
            details.append("code", exception.getCode()).append("message", exception.getMessage());
        }
        log(TelemetryEvent.FAILED_READING_SERVER_STATUS, details);
    }

    public void logServerStatusChartsSuccessful(){
        log(TelemetryEvent.SERVER_STATUS_CHARTS_SUCCESSFUL);
    }

    public void logFailedReadingServerStatusCharts(MongoException exception) {
        final Document details = new Document();
        if(exception != null) {
            details.append("code", exception.getCode()).append("message", exception.getMessage());
        }
        log(TelemetryEvent.FAILED_READING_SERVER_STATUS_CHARTS, details);
    }

    public void logServerBuildInfoSuccessful(){
        log(TelemetryEvent.SERVER_BUILD_INFO_SUCCESSFUL);
    }

    public void logFailedReadingServerBuildInfo(MongoException exception) {
        final Document details = new Document();
        if(exception != null) {
            details.append("code", exception.getCode()).append("message", exception.getMessage());
        }
        log(TelemetryEvent.FAILED_READING_SERVER_BUILD_INFO, details);
    }

    public void logAiHelperOpened(String registeredFrom) {
        final Document details = new Document("registeredFrom", registeredFrom);
        log(TelemetryEvent.AI_HELPER_OPENED, details);
    }

    public void logAiHelperSettingsOpened(String registeredFrom) {
        final Document details = new Document("registeredFrom", registeredFrom);
        log(TelemetryEvent.AI_HELPER_SETTINGS_OPEN, details);
    }

    public void logAiHelperError(String registeredFrom, String message) {
        final Document details = new Document("registeredFrom", registeredFrom);
        details.append("message", message);
        log(TelemetryEvent.AI_HELPER_ERROR, details);
    }

    public void logAiHelperAskQuestion(String registeredFrom) {
        final Document details = new Document("registeredFrom", registeredFrom);
        log(TelemetryEvent.AI_HELPER_ASK_QUESTION, details);
    }

    /**
     * mode is reported through toString, and the connection count as a string, not a number.
     */
    public void logSshCredentialEvent(String registeredFrom, CredentialAction mode, int assignedConnections) {
        final Document details = new Document("registeredFrom", registeredFrom);
        details.append("mode", mode.toString());
        // String.valueOf turns the count into text, e.g. 3 goes out as "3".
        details.append("numOfAssignedConnections", String.valueOf(assignedConnections));
        log(TelemetryEvent.SSH_CREDENTIAL_EVENT, details);
    }

    public void logCollectionHistoryTreeItemClick() {
        log(TelemetryEvent.COLLECTION_HISTORY_TREE_ITEM_CLICK);
    }

    /**
     * The count is stored as a long under restore_count.
     */
    public void logCollectionHistoryRestoreOperationInit(long restoringItemsCount) {
        log(TelemetryEvent.COLLECTION_HISTORY_RESTORE_OPERATION_INIT, new Document("restore_count", restoringItemsCount));
    }

    public void logCollectionHistoryResolveConflictDialogOpen(long conflictsCount) {
        log(TelemetryEvent.COLLECTION_HISTORY_RESOLVE_CONFLICT_DIALOG_OPEN, new Document("conflicts_count", conflictsCount));
    }

    public void logCollectionHistorySummaryTableHasRecordsOnFirstOpen(int recordsCount) {
        log(TelemetryEvent.COLLECTION_HISTORY_SUMMARY_TABLE_HAS_RECORDS_ON_OPEN, new Document("summary_table_amount_records", recordsCount));
    }

    public void logCollectionHistoryEnabledViaPrefTabGlobally() {
        log(TelemetryEvent.COLLECTION_HISTORY_ENABLED_VIA_PREF_TAB_GLOBALLY);
    }

    public void logCollectionHistoryEnabledViaSuggestDialog() {
        log(TelemetryEvent.COLLECTION_HISTORY_ENABLED_VIA_FIRST_TIME_SUGGEST_DIALOG);
    }

    public void logCollectionHistoryEnabledForSpecificConnection() {
        log(TelemetryEvent.COLLECTION_HISTORY_ENABLED_FOR_SPECIFIC_CONNECTION);
    }

    public void logQueryProfilerOnSuccess() {
        log(TelemetryEvent.QUERY_PROFILER_ON_SUCCESS);
    }

    public void logQueryProfilerOffSuccess() {
        log(TelemetryEvent.QUERY_PROFILER_OFF_SUCCESS);
    }

    /**
     * The error message is stored under error; the off-failure method below uses the same key.
     */
    public void logQueryProfilerOnFailed(String message) {
        log(TelemetryEvent.QUERY_PROFILER_ON_FAILED, new Document("error", message));
    }

    public void logQueryProfilerOffFailed(String message) {
        log(TelemetryEvent.QUERY_PROFILER_OFF_FAILED, new Document("error", message));
    }

    public void logQueryProfilerWithViewAndEdit() {
        log(TelemetryEvent.QUERY_PROFILER_WITH_VIEW_AND_EDIT);
    }

    public void logQueryProfilerWithViewOnly() {
        log(TelemetryEvent.QUERY_PROFILER_WITH_VIEW_ONLY);
    }

    public void logQueryProfilerWithEditOnly() {
        log(TelemetryEvent.QUERY_PROFILER_WITH_EDIT_ONLY);
    }

    public void logQueryProfilerWithNoPermission() {
        log(TelemetryEvent.QUERY_PROFILER_WITH_NO_PERMISSION);
    }

    public void logQueryProfilerFromConnectionTreeDatabase() {
        log(TelemetryEvent.QUERY_PROFILER_FROM_CONNECTION_TREE_DATABASE);
    }

    public void logQueryProfilerFromConnectionTreeCollection() {
        log(TelemetryEvent.QUERY_PROFILER_FROM_CONNECTION_TREE_COLLECTION);
    }

    public void logQueryProfilerFromShellMenuDatabase() {
        log(TelemetryEvent.QUERY_PROFILER_FROM_SHELL_MENU_DATABASE);
    }

    public void logQueryProfilerFromShellMenuCollection() {
        log(TelemetryEvent.QUERY_PROFILER_FROM_SHELL_MENU_COLLECTION);
    }

    public void logQueryProfilerOpenExplainPlan() {
        log(TelemetryEvent.QUERY_PROFILER_OPEN_EXPLAIN_PLAN);
    }

    public void logQueryProfilerOpenViewFullJson() {
        log(TelemetryEvent.QUERY_PROFILER_OPEN_VIEW_FULL_JSON);
    }

    public void logQueryProfilerOpenInIntelliShell() {
        log(TelemetryEvent.QUERY_PROFILER_OPEN_IN_INTELLISHELL);
    }

    public void logQueryProfilerOpenInCollectionTab() {
        log(TelemetryEvent.QUERY_PROFILER_OPEN_IN_COLLECTION_TAB);
    }

    public void logQueryProfilerOpenInAggregationEditor() {
        log(TelemetryEvent.QUERY_PROFILER_OPEN_IN_AGGREGATION_EDITOR);
    }

    public void logQueryProfilerOpenedInStandaloneServer() {
        log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_STANDALONE_SERVER);
    }

    public void logQueryProfilerOpenedInReplicaset() {
        log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_REPLICASET);
    }

    public void logQueryProfilerOpenedInReplicasetDirectConnection() {
        log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_REPLICASET_DIRECT_CONNECTION);
    }

    public void logQueryProfilerOpenedInShardedCluster() {
        log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_SHARDED_CLUSTER);
    }

    public void logQueryProfilerUnsupportedServer() {
        log(TelemetryEvent.QUERY_PROFILER_UNSUPPORTED_SERVER);
    }

    /**
     * Builds the GENERAL snapshot: connection statistics, license and settings flags, platform
     * facts, display metrics and Linux distro text. Unlike other events it returns the Document,
     * with its own _id and event fields, instead of passing it to listeners.
     */
    Document createGeneralDetails() {

        int numTotalConnections = 0;
        int numLocalConnections = 0;
        int numNetworkConnections = 0;
        int numOtherConnections = 0;
        int numAtlasConnections = 0;
        int numCosmosDBConnections = 0;
        int numDocumentDBConnections = 0;
        int numDirectConnections = 0;
        int numRsOrClusterConnections = 0;
        int numColouredConnections = 0;

        // Each of these three maps counts connections per tool name; merge with Integer::sum adds
        // 1 for each hit, so three connections sharing one dump tool give {name: 3}.
        Map cyreTorInfo = new HashMap<String, Integer>();
        Map mongodumpToolInfo = new HashMap<String, Integer>();
        Map mongorestoreToolInfo = new HashMap<String, Integer>();

        // Collects distinct colour values so that their number can be reported as totalNumColours.
        Set colours = new HashSet();
        // Iterates the cached connections of the configured manager; fails if setConnectionManager
        // was never called.
        for (Connection4 conn : connectionManager.getResourceCache().getConnections()) {
            // Temporary connections are left out of every count and map below.
            if (!conn.isTemporary()) {
                numTotalConnections++;

                // First classification: local, network or other. Exactly one of the three counters
                // is incremented per connection.
                if (isLocalConnection(conn)) {
                    numLocalConnections++;

                } else if (isNetworkConnection(conn)) {
                    numNetworkConnections++;

                } else {
                    numOtherConnections++;
                }

                // Second, separate classification by cloud provider, tested Atlas, Cosmos DB, then
                // DocumentDB. A connection matching none adds to no cloud counter.
                if (isAtlasConnection(conn)) {
                    numAtlasConnections++;

                } else if (isCosmosDBConnection(conn)) {
                     numCosmosDBConnections++;

                } else if (isDocumentDBConnection(conn)) {
                    numDocumentDBConnections++;
                }

                // Third classification: SINGLE mode counts as direct; any other mode, null
                // included, counts as replica set or cluster.
                if (ClusterConnectionMode.SINGLE.equals(conn.getClusterConnectionMode())) {
                    numDirectConnections++;
                } else {
                    numRsOrClusterConnections++;
                }

                // A null colour means the connection is not colour-coded and adds to neither the
                // count nor the set.
                Color colourCode = conn.getColorSettings().getColor();
                if (colourCode != null) {
                    numColouredConnections++;
                    colours.add(colourCode);
                }

                // The same per-tool counting is done for the tool descriptor, the dump tool and
                // the restore tool, keyed by each one's description or display name.
                cyreTorInfo.merge(conn.getToolDescriptor().getDescription(), 1, (BiFunction<Integer, Integer, Integer>) Integer::sum);
                mongodumpToolInfo.merge(conn.getMongoDumpTool().getDisplayName(), 1, (BiFunction<Integer, Integer, Integer>) Integer::sum);
                mongorestoreToolInfo.merge(conn.getMongoRestoreTool().getDisplayName(), 1, (BiFunction<Integer, Integer, Integer>) Integer::sum);

            }
        }

        int sqlNumTotalConnections = 0;
        int sqlNumOracleConnections = 0;
        int sqlNumMysqlConnections = 0;
        int sqlNumDb2Connections = 0;
        int sqlNumMssqlConnections = 0;
        int sqlNumPostgresqlConnections = 0;
        int sqlNumSybaseConnections = 0;
        int sqlNumLocalConnections = 0;
        int sqlNumNetworkConnections = 0;

        // All SQL connections from the folder provider are counted, with no temporary filter.
        for (SqlConnection conn : sqlConnectionHandler.getFolderProvider().getConnections()) {

            sqlNumTotalConnections++;

            // The first matching format wins; a format matching none of the six tests is counted
            // only in the total.
            if(conn.getSqlFormat().isOracle()) {
                sqlNumOracleConnections++;

            } else if(conn.getSqlFormat().isMySQL()) {
                sqlNumMysqlConnections++;

            } else if(conn.getSqlFormat().isDB2()) {
                sqlNumDb2Connections++;

            } else if(conn.getSqlFormat().isMSSQL()) {
                sqlNumMssqlConnections++;
            } else if(conn.getSqlFormat().isPostgres()) {
                sqlNumPostgresqlConnections++;
            } else if(conn.getSqlFormat().isSybase()) {
                sqlNumSybaseConnections++;
            }

            // SQL connections are only local or network; anything not local counts as network.
            if (isLocalConnection(conn)) {
                sqlNumLocalConnections++;

            } else {
                sqlNumNetworkConnections++;
            }
        }

        // Number of distinct colours, so two connections with the same colour add one here but two
        // to numColouredConnections.
        int numUniqueColours = colours.size();
        boolean showConnectionManagerAtStartUp = AppProperties.getInstance().isStartupWithCm();
        // Counts the nodes of the app window's connection manager, which is not the
        // connectionManager field used above.
        int numOpenConnections = countNumOpenConnections();
        String edition = AppInfo.getManifest2().getEditionName();

        // Falls back to "unknown" when the platform has no version or no version text; the result
        // is reported as osVersion.
        String version = (Platform2.get().getVersion() != null && Platform2.get().getVersion().getVersionText() != null) ? Platform2.get().getVersion().getVersionText() : "unknown";

        // Each call gets a new ObjectId and the GENERAL event name, so every snapshot is a
        // separate record.
        final Document details = new Document()
                .append("_id", new ObjectId())
                .append("event", TelemetryEvent.GENERAL.toString())
                .append("app", AppProperties.getInstance().getAnonymousId())
                .append("edition", AppInfo.getLicense().getEdition().getFullAppName())
                .append("version", this.appVersion)
                .append("theme", AppProperties.getInstance().getTheme().getAlphabeticString())
                .append("sessionRestoreEnabled", Boolean.TRUE.equals(AppProperties.getInstance().getSaveApplicationState()))
                .append("licenseType", licenseType)
                .append("lmRegistered", Boolean.TRUE.equals(AppInfo.getLicense() instanceof AccountLicense || AppInfo.getLicense() instanceof FreeEdition))
                .append("currentlyOnTrial", Boolean.TRUE.equals(AppInfo.getLicense().isTrialOnly()))
                .append("currentEdition",  AppInfo.getCurrentLicense().isNone() ? "None" : AppInfo.getCurrentLicense().getEdition().displayString())
                .append("emailVerified", UsageTokenStore.isVerified())
                .append("teamSharingAppProperty", AppProperties.getInstance().isEnableTeamSharing())
                .append("teamsSharingFeatureFlag", FeatureFlags.TEAM_SHARING.isEnabled())
                .append("trialHasExpired", Boolean.TRUE.equals(new LicenseManager2().isEnterpriseActivated()))
                .append("firstInstalledVersion", AppProperties.getInstance().getFirstInstalledAppVersion())
                .append("os", Platform2.get().toString())
                .append("osName", System.getProperty("os.name", "unknown"))
                .append("osArch", System.getProperty("os.arch", "unknown"))
                .append("osVersion", version)
                .append("osTheme", Display.isSystemDarkTheme() ? "dark" : "light")
                .append("checkForUpdates", onlineSettingsStore.isCheckForUpdates())
                .append("notifyAboutUpdates", AppProperties.getInstance().isCheckForUpdates())
                .append("totalNumConnections", numTotalConnections)
                .append("numLocalConnections", numLocalConnections)
                .append("numNetworkConnections", numNetworkConnections)
                .append("numOtherConnections", numOtherConnections)
                .append("numAtlasConnections", numAtlasConnections)
                .append("numCosmosDBConnections", numCosmosDBConnections)
                .append("numDocumentDBConnections", numDocumentDBConnections)
                .append("numDirectConnections", numDirectConnections)
                .append("numRsOrClusterConnections", numRsOrClusterConnections)
                .append("numColouredConnections", numColouredConnections)
                .append("totalNumColours", numUniqueColours)
                .append("showConnectionManagerAtStartUp", showConnectionManagerAtStartUp)
                .append("cyreTorInfo", cyreTorInfo)
                .append("mongodumpToolInfo", mongodumpToolInfo)
                .append("mongorestoreToolInfo", mongorestoreToolInfo)
                .append("numOpenConnections", numOpenConnections)
                .append("numSQLConnections", new Document()
                        .append("total", sqlNumTotalConnections)
                        .append("oracle", sqlNumOracleConnections)
                        .append("mysql", sqlNumMysqlConnections)
                        .append("db2", sqlNumDb2Connections)
                        .append("mssql", sqlNumMssqlConnections)
                        .append("postgresql", sqlNumPostgresqlConnections)
                        .append("sybase", sqlNumSybaseConnections)
                        .append("local", sqlNumLocalConnections)
                        .append("network", sqlNumNetworkConnections))
                .append("eventEdition", edition);

        // dpi and screen are read on the SWT UI thread; any exception leaves both keys out of the
        // snapshot while the rest is still returned.
        try {
            // Arrays are used so the lambda can write results back; -1 stays if a value is never
            // assigned.
            int[] dpi = {-1, -1};
            int[] screen = {-1, -1};
            // syncExec blocks the calling thread until the UI thread has run the block; when
            // called on the UI thread it runs at once.
            Display.getDefault().syncExec(() -> {
                dpi[0] = SwtUtils.getDpiX();
                dpi[1] = SwtUtils.getDpiY();
                screen[0] = Display.getCurrent().getClientArea().width;
                screen[1] = Display.getCurrent().getClientArea().height;
            });

            // Appended only after syncExec returns, so the values read on the UI thread are in
            // place.
            details.append("dpi", new Document()
                    .append("x", dpi[0])
                    .append("y", dpi[1]));

            details.append("screen", new Document()
                    .append("w", screen[0])
                    .append("h", screen[1]));

        } catch (Exception e) {
            // Failure is logged at debug level and not rethrown.
            Logger.debug(e, "Unable to determine DPI.");
        }

        // The distro text is added only on Linux, and may be empty if lsb_release failed.
        if (Platform2.isLinux()) {
            details.append("distroInfo", getLinuxDistroInfo());
        }
        return details;
    }

    /**
     * Works on Connection2, so it serves both Mongo and SQL connections. Only the first host is
     * checked.
     */
    private boolean isLocalConnection(Connection2 connection) {
        // A tunnelled connection is never local, even when its host is localhost.
        if(connection.isSshTunnelEnabled()) {
            return false;
        }
        // A connection with no hosts is tested against the empty string and is not local.
        final String hostname = connection.getHosts().isEmpty() ? "" : connection.getHosts().get(0);
        return hostname.contains("localhost") || hostname.contains("127.0.0.1") || hostname.equals("::1");
    }

    /**
     * True for any of the three cloud providers or for a host matching one of the listed hosting
     * suffixes.
     */
    private boolean isNetworkConnection(Connection4 connection) {
        // Cloud providers are checked first, so e.g. DocumentDB hosts match before reaching the
        // wider ".amazonaws.com" entry.
        if (isAtlasConnection(connection) || isDocumentDBConnection(connection) || isCosmosDBConnection(connection)) {
            return true;
        }

        // Any substring match on the first host or the URI string counts; see
        // isConnectionContainsHostnames.
        return isConnectionContainsHostnames(List.of(".mlab.com", ".dblayer.com", ".objectrocket.com", ".objectrocket.net", ".scalegrid.io", ".scalegrid.net", ".digitalocean.com", ".amazonaws.com"), connection);
    }

    /**
     * Cosmos DB is recognised by either of two Azure host suffixes.
     */
    private boolean isCosmosDBConnection(Connection4 connection) {
        return isConnectionContainsHostnames(List.of(".mongo.cosmos.azure.com", ".documents.azure.com"), connection);
    }

    /**
     * This suffix also contains ".amazonaws.com", so DocumentDB hosts would match the generic
     * network list as well.
     */
    private boolean isDocumentDBConnection(Connection4 connection) {
        return isConnectionContainsHostnames(List.of(".docdb.amazonaws.com"), connection);
    }

    /**
     * Example: a first host "cluster0.abc.mongodb.net" contains ".mongodb.net" and counts as
     * Atlas.
     */
    private boolean isAtlasConnection(Connection4 connection) {
        return isConnectionContainsHostnames(List.of(".mongodb.net", ".mongodb.com"), connection);
    }

    /**
     * Returns true when any listed suffix appears in the first host or in the URI string from
     * toUriString(false); connections with no hosts always return false.
     */
    private boolean isConnectionContainsHostnames(List hostnameList, Connection4 connection) {
        // This early return means the URI string is never checked for a connection with no hosts.
        if (connection.getHosts().isEmpty()) {
            return false;
        }
        // Hosts are known to be non-empty here, so this always takes the first host.
        final String firstHostname = connection.getHosts().isEmpty() ? "" : connection.getHosts().get(0);
        // nullToEmpty makes a null URI string behave like an empty one, which contains no suffix.
        final String connStringToCheck = Strings.nullToEmpty(connection.toUriString(false));


        // Stops at the first suffix found; the order of the list does not change the result.
        for (String hostname : (List<String>) hostnameList) {
            if (firstHostname.contains(hostname) || connStringToCheck.contains(hostname)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks the app window's connection manager for its node count; AppWindow.getInstance() must
     * already be available.
     */
    private int countNumOpenConnections() {
        return AppWindow.getInstance().getConnectionManager().getNodeCount();
    }

    /**
     * Hashes the string's bytes in the platform default charset with SHA-512 and keeps only the
     * first four bytes of the digest as an int, so different inputs can collide.
     */
    private int hash(String path) {
        return Hashing.sha512().hashBytes(path.getBytes()).asInt();
    }

    /**
     * These two methods send the enabled and disabled events with no details; whether they are
     * delivered depends only on the registered listeners.
     */
    public void sendTelemetryEnabled() {
        this.log(TelemetryEvent.TELEMETRY_ENABLED);
    }

    public void sendTelemetryDisabled() {
        this.log(TelemetryEvent.TELEMETRY_DISABLED);
    }

}
