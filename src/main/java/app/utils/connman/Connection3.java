/*
 * Keeps one database client and caches what has been read through it: database names; per database
 * the collection, system-collection, view and GridFS bucket listings; index lists per collection;
 * collection flags and UUIDs; and the server list with the cluster type. The OrFetch and OrLoad
 * reads return the cached value, or null after starting an asynchronous fetch through the
 * CursorContext. That fetch's callbacks fill the maps under the shared lock and then call the
 * caller's listener, and futures, latches and a wait loop build blocking forms on top of this. A
 * static daemon polls each connection that refreshServers registered and tells its change
 * listeners when the server set changes. close stops that polling and notifies the closed
 * listeners.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoIncompatibleDriverException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.connection.ClusterType;
import com.mongodb.connection.ServerConnectionState;
import com.mongodb.connection.ServerDescription;
import com.mongodb.connection.ServerType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.NodeKind;
import app.utils.MongoUtils;
import app.utils.NamedThread;
import app.utils.TextUtils2;
import t3.utils.role.Role;
import t3.utils.connman.client.CollectionInfo;
import t3.utils.connman.client.CollectionType;
import t3.utils.connman.connector.CursorContext;
import t3.utils.connman.client.ServerListSource;
import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.server.ShardedServerDescription;
import t3.utils.connman.version.ServerVersion;
import t3.utils.request.RequestTracker;
import app.utils.ssh.SshSession;
import t3.utils.ops.TaskHandle;
import t3.utils.treeview.TreeItemData;

/**
 * A database connection
 */
public class Connection3
        implements ClosedCheckable {

    /**
     * Per-connection statistics cache, built with this connection in the constructor.
     * setDatabaseNames clears it, each database fetch invalidates that database, each index fetch
     * invalidates that collection's stats, and clearCaches clears it for every registered
     * connection. copyFrom makes two connections share one instance.
     */
    private CollectionStatsCache cache;
    private Connection4 info;
    private MongoClient client;
    private CursorContext fetcher;
    /**
     * Stays null until setDatabaseNames runs, directly or through refreshDatabaseNames.
     * getNameMapping, getNonEmptyDatabases, addDatabaseName and removeDatabaseName use it without
     * a null check, so one of those setters must have run first.
     */
    private List databaseNames = null;
    /**
     * Monitor taken around reads and writes of the collection, view and bucket maps, of the flag
     * maps while a fetch applies its result, and of loadStates and waitingListeners. It is a
     * separate object from this, so the synchronized createCollection2 does not hold it.
     */
    private final Object lock = new Object();
    /**
     * Database name to an ordered map of collection name to that collection's index list. After
     * applyCollections every value is null until the indexes are fetched, and null is what makes
     * getIndexNamesOrFetch start a fetch. A failed index fetch stores an empty list instead, so
     * the fetch is not repeated.
     */
    private Map collectionsMap = new LinkedHashMap<>();
    /**
     * Same layout as collectionsMap, but only for the names isSystemCollection accepts;
     * getIndexNames and fetchIndexNames choose this map when isSystem is true.
     */
    private Map systemCollectionsMap = new LinkedHashMap<>();
    /**
     * Database name to its list of ViewOptionConnection entries, sorted by applyCollections and
     * kept free of duplicate names by addView.
     */
    private Map viewsMap = new LinkedHashMap<>();
    /**
     * Database name to the bucket prefixes for which both a .files and a .chunks collection were
     * found, or that were added through addGridfsBucket.
     */
    private Map gridfsBucketsMap = new LinkedHashMap<>();
    /**
     * Database name to collection name to UUID, filled by applyCollections for plain collections
     * only; system collections and views get no entry.
     */
    private final Map uuidsMap = new LinkedHashMap<>();
    /**
     * Database name to collection name to whether the collection is a time series; getFlag answers
     * null when either key is missing, so "unknown" and "false" can be told apart.
     */
    private final Map timeSeriesFlags = new LinkedHashMap<>();
    /**
     * Database name to collection name to a clustered flag. applyCollections derives it from the
     * collection type; putCollectionEntry derives it from the first index item it is given.
     */
    private final Map clusteredFlags = new LinkedHashMap<>();
    private final Map systemTimeSeriesFlags = new LinkedHashMap<>();
    /**
     * One RequestTracker per database, created on the first fetch of that database and kept for
     * the connection's lifetime, so request ids keep growing across fetches.
     */
    private final Map loadStates = new HashMap<>();
    // Listeners of superseded fetches, called when the newest fetch of their database completes
    private final Map waitingListeners = new HashMap<>();
    /**
     * Set once by close; close returns early when it is already set, and finalize uses it to
     * decide whether the connection was leaked.
     */
    private boolean closed = false;
    // True if the connection is open
    private boolean connected;
    // Set if the replicaset status could not be fetched.
    private boolean replSetUnavailable;
    /**
     * Null until setServerVersion gets a string that parses. getServerVersionString and
     * isVersionOrLater dereference it, so callers check hasServerVersion first.
     */
    private ServerVersion serverVersion = null;
    // If set, it is used as the effective version instead of serverVersion.
    private ServerVersion overrideVersion = null;
    /**
     * Role consulted by collectionExists when listing collections is refused, to decide from the
     * role's grants whether the collection exists.
     */
    private Role authErrorHandler = null;
    /**
     * Starts as a copy of the info's server list and is replaced by setServers with an
     * unmodifiable wrapper, so callers of getServers cannot change it in place.
     */
    private List servers;
    // For example Replica set.
    private ClusterType clusterType = ClusterType.UNKNOWN;
    /**
     * Taken from the info at construction and replaced by refreshServers whenever the driver
     * reports a mode; describe and isSingleReplicaSet read it.
     */
    private ClusterConnectionMode connectionMode;
    // Fetched lazily
    private Document replSetStatus;
    /**
     * Assumed true until refreshServers reads it from the cluster description; when false,
     * describe appends "[read-only]".
     */
    private boolean hasWritableServer = true;
    /**
     * Run whenever setServers sees a different server set and by notifyCollectionsLoaded.
     * clearChangeListeners swaps in a new list rather than clearing this one.
     */
    private List changeListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Closed listeners; close iterates a copy, so a listener may remove itself while being
     * notified.
     */
    private final List connectionListeners = new ArrayList<>();
    // A static daemon periodically updating server descriptions
    private static final WeakHashMap updateCallbacks = new WeakHashMap<>();
    /**
     * Single daemon shared by all connections, started in the static initializer and running
     * runUpdater for the lifetime of the class.
     */
    private static final Thread updaterThread = new NamedThread(Connection3::runUpdater,
            "Connection:Server.Updater");
    /**
     * Polling interval in the steady state; also the ceiling the backoff climbs back to.
     */
    private static final int BASE_UPDATE_INTERVAL_MS = 5000;
    /**
     * Interval used right after a detected change or an interrupt.
     */
    private static final int FAST_UPDATE_INTERVAL_MS = 100;
    /**
     * Each sleep below the base interval multiplies it by this factor: 100, 200, 400, 800, 1600,
     * 3200, then min(5000, 6400) = 5000 milliseconds.
     */
    private static final double BACKOFF_FACTOR = 2.0;
    // Stack trace captured at creation, reported if the connection is never closed
    private StackTraceElement[] creationStack;

    static {
        Logger.debug("Connection class loaded, starting updater daemon");
        // Starting here ties the daemon's start to class loading, so it runs once per class load,
        // before any constructor finishes.
        updaterThread.start();
    }

    public Connection3(Connection4 info) {
        // Creates a connection marked connected, with no client and no fetcher.
        this(info, true);
    }

    /**
     * @param info
     * @param connected false if the connection has been closed, but is still held AND true if the
     * connection is good and useable
     */
    public Connection3(Connection4 info, boolean connected) {
        // The client and fetcher are left null; only the info and the given connected state are
        // set.
        this(info, null, null, connected);
    }

    public Connection3(Connection4 info, MongoClient client, CursorContext fetcher) {
        this(info, client, fetcher, true);
    }

    public Connection3(Connection4 info, MongoClient client, CursorContext fetcher,
            boolean connected) {
        // The statistics cache is created before info is checked, so it exists even when a default
        // info replaces a null one.
        cache = new CollectionStatsCache(this);
        // A null info is replaced by a default Connection4 rather than rejected, so getInfo never
        // returns null for a constructed connection.
        if (info == null) {
            Logger.warn(
                    "new Connection() with null ConnectionInfo - using one with default constructor");
            info = new Connection4();
        }

        this.info = info;
        this.client = client;
        this.fetcher = fetcher;
        this.connected = connected;
        // Copied so that later setServers calls never touch the info's own list.
        this.servers = new ArrayList<>(info.getServers());
        this.connectionMode = info.getConnectionMode();
        // Recorded last so finalize can report where an unclosed connection was created.
        captureStack();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy goes through the three-argument constructor, so it gets its own statistics
        // cache and its own creation stack.
        Connection3 newC = new Connection3(info, client, fetcher);

        // No synchronization needed, no one else can access this because this Connection instance
        // was just created.
        newC.connected = connected;
        // The database list and the four listing maps are shared by reference, so a collection
        // added or removed through either connection is seen by both. Only the server list is
        // copied.
        newC.databaseNames = databaseNames;
        newC.authErrorHandler = authErrorHandler;
        newC.serverVersion = serverVersion;
        newC.collectionsMap = collectionsMap;
        newC.systemCollectionsMap = systemCollectionsMap;
        newC.viewsMap = viewsMap;
        newC.gridfsBucketsMap = gridfsBucketsMap;
        newC.servers=new ArrayList<>(getServers());

        return newC;
    }

    /**
     * 'Rebind' this object: assigns the references of the given connection to this one.
     *
     * @param connection
     */
    public void copyFrom(Connection3 connection) {
        // Everything assigned here is shared with the other connection rather than copied, except
        // the server list, which gets a new ArrayList. closed, clusterType, connectionMode, the
        // flag maps and the listeners keep this object's own values.
        this.cache = connection.cache;
        this.info = connection.info;
        this.client = connection.client;
        this.databaseNames = connection.databaseNames;
        this.collectionsMap = connection.collectionsMap;
        this.systemCollectionsMap = connection.systemCollectionsMap;
        this.viewsMap = connection.viewsMap;
        this.gridfsBucketsMap = connection.gridfsBucketsMap;
        this.connected = connection.connected;
        this.serverVersion = connection.serverVersion;
        this.servers=new ArrayList<>(connection.servers);
    }

    @Override
    public boolean isClosed() {
        // A connection built with connected set to false counts as closed even though close was
        // never called.
        if (!connected) {
            return true;
        }
        return closed;
    }


    /**
     * Synchronized on this, not on lock. The existence check runs first, so an existing
     * collection, or one the role grants access to, is left as it is and no error is raised.
     */
    public synchronized void createCollection2(CreateCollectionOptions createOptions, String dbName, String collName) {
        if (collectionExists(dbName, collName)) {
            return;
        }
        getDatabase2(dbName).createCollection(collName, createOptions);
    }

    /**
     * A name matching case-insensitively counts as existing: with "Orders" present, checking
     * "orders" returns true.
     */
    private boolean collectionExists(String databaseName, String collectionName) {
        // Check if collection already exists.
        try {
            for (String name : getDatabase2(databaseName).listCollectionNames()) {
                if (name.equalsIgnoreCase(collectionName)) {
                    return true;
                }
            }
        } catch (MongoCommandException mce) {
            // Listing collections may be unauthorized; if a role grants access to the collection,
            // it is assumed to exist.
            Role role = getAuthErrorHandler();
            // Only these two error codes, together with a role that grants the database and
            // collection, turn a refused listing into "exists"; every other command error, or a
            // missing role, propagates to the caller.
            if ((mce.getErrorCode() == 13 || mce.getErrorCode() == 8000) && role != null && role.hasGrant(databaseName, collectionName)){
                return true;
            }

            // In case of any other error we would like to get info about them, so rethrow original exception.
            throw mce;
        }
        return false;
    }

    private void captureStack() {
        // Building an Exception and reading its trace captures the caller chain without throwing
        // anything.
        creationStack = new Exception().getStackTrace();
    }

    private Optional getCreationStack() {
        // Wrapped in Optional because finalize may run on an object whose constructor never
        // reached captureStack.
        return Optional.ofNullable(this.creationStack);
    }

    /**
     * Never returns: each pass sleeps unless an interrupt is pending, copies the registered
     * callbacks, asks each connected connection's callback for its servers, stores them and
     * shortens the interval when the set changed. Exceptions end only the current pass.
     */
    private static void runUpdater() {
        int timeoutMs = BASE_UPDATE_INTERVAL_MS;
        while (true) {
            try {
                // An interrupt requests an immediate update, so the sleep is skipped
                if (!Thread.interrupted()) {
                    Thread.sleep(timeoutMs);
                    // The interval only grows while below the base: after a change it runs 100,
                    // 200, 400 and so on, and stays at 5000 once reached.
                    if (timeoutMs < BASE_UPDATE_INTERVAL_MS) {
                        timeoutMs = Math.min(BASE_UPDATE_INTERVAL_MS,
                                (int) (timeoutMs * BACKOFF_FACTOR));
                    }
                }

                Map updateCallbacksCopy;
                // Sync is necessary beause the map is weak
                synchronized (updateCallbacks) {
                    // Check if there is anything to update & copy map
                    if (updateCallbacks.isEmpty()) {
                        // With nothing registered the pass ends, but the interval keeps backing
                        // off on the next sleep.
                        continue;
                    }
                    // The callbacks run outside the monitor on a copy, so their server calls do
                    // not block setUpdateCallback or clearCaches on other threads.
                    updateCallbacksCopy = new WeakHashMap(updateCallbacks);
                }

                for (Map.Entry entry : (Set<Map.Entry>) updateCallbacksCopy.entrySet()) {
                    Connection3 connection = (Connection3) entry.getKey();
                    ServerListSource callback = (ServerListSource) entry.getValue();
                    // Connections that were constructed disconnected or have been closed are
                    // skipped but stay registered until stopHeartbeat removes them.
                    if (!connection.isConnected()) {
                        continue;
                    }

                    try {
                        // Old and new servers are turned into sets of strings, so order does not
                        // count: [a, b] then [b, a] is no change.
                        HashSet servers = new HashSet((Collection) connection.getServers().stream()
                                .map(s -> s.toString()).collect(Collectors.toList()));
                        List newServers = callback.getServers();
                        HashSet newServersSet = new HashSet((Collection)
                                newServers.stream().map(s -> s.toString()).collect(
                                        Collectors.toList()));

                        // Servers are compared by toString(), so changes not visible there go unnoticed.
                        connection.setServers(newServers);
                        if (!servers.equals(newServersSet)) {
                            Logger.debug("Server description changes detected");
                            // A change speeds up polling so follow-on changes, such as a new
                            // primary being elected, are seen within milliseconds.
                            timeoutMs = FAST_UPDATE_INTERVAL_MS;
                        }
                    } catch (Exception e) {
                        // A failing callback is logged and the loop moves on to the next
                        // connection, so one broken connection does not stop updates for the
                        // others.
                        Logger.warn(e, "Error updating server description list for {0}",
                                new Object[]{connection});
                    }
                }
            } catch (InterruptedException e) {
                Logger.debug("Requested Server description update");
                // An interrupt during the sleep lands here; the next pass then sleeps only the
                // fast interval, because the exception has already cleared the flag.
                timeoutMs = FAST_UPDATE_INTERVAL_MS;
            } catch (Exception e) {
                // Catches everything else so the daemon thread never dies.
                Logger.error(e);
            }
        }
    }

    /**
     * Drops the cached statistics of every connection the updater knows, so the next reads go to
     * the servers.
     */
    public static void clearCaches() {
        // Only connections registered through refreshServers and not yet stopped are reached; the
        // keys are copied under the monitor and cleared outside it.
        final List connections;
        synchronized (updateCallbacks) {
            connections = new ArrayList(updateCallbacks.keySet());
        }
        for (Object connection : connections) {
            ((Connection3) connection).cache.clear();
        }
    }

    // Interrupts the updater thread, which requests an immediate server description update
    public static void stopUpdater() {
        try {
            // The daemon is not stopped by this: runUpdater catches the interrupt and keeps
            // looping.
            updaterThread.interrupt();
        } catch (SecurityException e) {
            Logger.warn(e, "Interrupt failed");
        } catch (Exception e) {
            Logger.error(e, "Unexpected");
        }
    }

    /**
     * Fallback part of a replica set member's state label, used by buildServerList in upper case
     * when the replSetGetStatus reply has no state for that member.
     */
    private static String typeLabel(ServerType serverType) {
        switch (serverType) {
            case STANDALONE:
                return "Standalone";
            case REPLICA_SET_PRIMARY:
                return "Primary";
            case REPLICA_SET_SECONDARY:
                return "Secondary";
            case REPLICA_SET_ARBITER:
                return "Arbiter";
            case REPLICA_SET_GHOST:
                return "Ghost";
            case SHARD_ROUTER:
                return "Shard Router";
            default:
                return "Unknown/Other";
        }
    }

    /**
     * Any state other than CONNECTED is shown as "Connecting...".
     */
    private static String stateLabel(ServerConnectionState state) {
        switch (state) {
            case CONNECTED:
                return "Online";
        }
        return "Connecting...";
    }

    /**
     * Asks the driver for the current cluster description. A timeout is passed on to the caller,
     * while an incompatible-driver error still yields the description it carries, so the server
     * list can be built for a server the driver refuses to use.
     */
    private ClusterDescription fetchClusterDescription(MongoClient client) {
        ClusterDescription clusterDescription;
        try {
            clusterDescription = client.getClusterDescription();
        } catch (MongoTimeoutException mte) {
            // the served driver's timeout exception carries no cluster description
            throw mte;
        } catch (MongoIncompatibleDriverException mide) {
            clusterDescription = mide.getClusterDescription();
        }
        return clusterDescription;
    }

    /**
     * Runs replSetGetStatus on the admin database at most three times, 200 milliseconds apart.
     * Success on the first try breaks out with tries at 0 and no sleep; three failures leave tries
     * at 3 after three sleeps, about 600 milliseconds.
     */
    private void fetchReplSetStatus() {
        int tries = 0;
        for (; tries < 3; ) {
            try {
                this.replSetStatus = getClient().getDatabase("admin").runCommand(
                        new Document("replSetGetStatus", "1"));
                // A success clears the unavailable mark, so a later failure counts again from
                // scratch.
                this.replSetUnavailable = false;
                break;
            } catch (Exception e) {
                Logger.warn(e,
                        String.format("Failed to execute db.runCommand({replSetGetStatus: 1})."));
            }
            try {
                TimeUnit.MILLISECONDS.sleep(200);
                tries++;
            } catch (InterruptedException e) {
                // An interrupt during the pause is rethrown unchecked, which ends refreshServers
                // or the updater pass.
                throw new RuntimeException(e);
            }
        }

        if (tries >= 3) {
            Logger.warn(String.format(
                    "Tried to get the replica set status, but failed %d times.", tries));
            // An older successful status is kept after three failures; the connection is marked
            // unavailable only when it never got one. Once marked, buildServerList stops asking.
            if (this.replSetStatus == null) {
                this.replSetUnavailable = true;
            }
        }
    }

    /**
     * Turns each server description into a replica set member, a sharded entry or a plain address
     * according to its cluster type. Members also get a state label such as "Online [PRIMARY]", or
     * "Online [SECONDARY]" built from the server type when the status reply has nothing for them.
     */
    private List buildServerList(ClusterDescription clusterDescription) {
        List newServerList = new ArrayList();
        // The status command runs only when at least one server reports a replica set cluster and
        // the status has not been marked unavailable, so standalone and sharded deployments never
        // send it.
        if (!this.replSetUnavailable && clusterDescription.getServerDescriptions().stream()
                .anyMatch(serverDescription -> serverDescription.getClusterType()
                        .equals(ClusterType.REPLICA_SET))) {
            fetchReplSetStatus();
        }
        for (ServerDescription serverDescription : clusterDescription.getServerDescriptions()) {
            ServerAddress serverAddress = serverDescription.getAddress();
            switch (serverDescription.getClusterType()) {
                case REPLICA_SET:
                    ReplicaSetMemberDescription replMember = new ReplicaSetMemberDescription(
                            serverAddress);
                    replMember.getStatus().primary = serverDescription.isPrimary();
                    replMember.getStatus().message = serverDescription.getSetName();
                    replMember.getStatus().error = serverDescription.getException();
                    String detailedState = null;
                    // Members are matched by the "name" field of the status reply against the
                    // driver's canonical address; a later match in the list overwrites an earlier
                    // one.
                    if (replSetStatus != null && replSetStatus.get("members") != null) {
                        for (Document memberDocument : (List<Document>) (replSetStatus).get(
                                "members")) {
                            if (memberDocument.getString("name")
                                    .equals(serverDescription.getCanonicalAddress())) {
                                detailedState = memberDocument.getString("stateStr");
                            }
                        }
                    }
                    replMember.getStatus().state = String.format("%s [%s]",
                            stateLabel(serverDescription.getState()),
                            detailedState != null ? detailedState :
                                    typeLabel(serverDescription.getType()).toUpperCase());

                    newServerList.add(replMember);
                    break;
                case SHARDED:
                    newServerList.add(new ShardedServerDescription(serverAddress));
                    break;
                case LOAD_BALANCED:
                case STANDALONE:
                case UNKNOWN:
                    newServerList.add(new ServerAddress2(serverAddress));
            }
        }
        return newServerList;
    }

    /**
     * Reads the cluster description once, builds the list, and registers a callback that repeats
     * the same two steps for the updater. Cluster type and connection mode are replaced only when
     * the description reports them, so a null keeps the earlier values.
     */
    public void refreshServers() {
        ClusterDescription clusterDescription = fetchClusterDescription(this.getClient());
        List newServerList = buildServerList(clusterDescription);

        ClusterType newClusterType = clusterDescription.getType();
        ClusterConnectionMode newClusterConnectionMode = clusterDescription.getConnectionMode();
        this.hasWritableServer = clusterDescription.hasWritableServer();

        // Registering the callback is what adds this connection to updateCallbacks; from then on
        // the updater polls it and clearCaches reaches it.
        setUpdateCallback(
                () -> this.buildServerList(this.fetchClusterDescription(this.getClient())));
        this.setServers(newServerList);

        if (newClusterType != null) {
            this.clusterType = newClusterType;
        }
        if (newClusterConnectionMode != null) {
            this.connectionMode = newClusterConnectionMode;
        }
    }

    /**
     * Builds a one-line summary from the name, cluster type and flags. For a connection named Prod
     * on replica set rs0, connected directly and with no writable server, the result is "Prod
     * [replica set: rs0] [direct] [read-only]".
     */
    public String describe() {
        List list = new ArrayList();
        list.add(this.info.getName());
        // The set name comes from the last replSetGetStatus reply when there is one, otherwise
        // from the saved settings.
        String replicaSetName = replSetStatus == null ? getInfo().getReplicaSetName() : replSetStatus.getString("set");
        switch (this.clusterType) {
            case REPLICA_SET:
                list.add("[replica set" + (Strings.isNullOrEmpty(replicaSetName) ? "" : ": " + replicaSetName) + "]");
                break;
            case SHARDED:
                list.add("[sharded cluster]");
                break;
            case STANDALONE:
                // For a standalone deployment the first known server is shown, so the server list
                // must not be empty.
                list.add(this.servers.get(0).toString());
                break;
            case LOAD_BALANCED:
                list.add("[load balanced" + (Strings.isNullOrEmpty(replicaSetName) ? "" : " replica set: " + replicaSetName) + "]");
                break;
            default:
                list.add("[unknown]");
                break;
        }
        if (this.connectionMode == ClusterConnectionMode.SINGLE) {
            list.add("[direct]");
        }
        if (!this.hasWritableServer) {
            list.add("[read-only]");
        }
        if (!this.isConnected()) {
            list.add("[disconnected]");
        }
        return String.join(" ", list);
    }

    public Connection4 getInfo() {
        return info;
    }

    /**
     * Whether this connection was opened on settings that are not saved (see
     * {@link Connection4#isTemporary()}).
     */
    public boolean isInternal() {
        // Delegates to the info's temporary flag; nothing on the connection itself changes it.
        return info.isTemporary();
    }

    public CollectionStatsCache getCache() {
        return cache;
    }

    public MongoClient getClient() {
        return client;
    }

    /**
     * We should always use this utility method to get database so we would have one place to verify
     * if some options needs to be passed.
     *
     * @param databaseName
     * @return
     */
    public MongoDatabase getDatabase2(String databaseName) {
        // The single place that opens databases on the client; createCollection2 and
        // collectionExists go through it, so options added here reach them too.
        return client.getDatabase(databaseName);
    }

    /**
     * Replaces the name list and empties the collection, system, view and bucket listings plus the
     * statistics cache, so the next reads fetch again. The flag and UUID maps keep their entries
     * until the next fetch replaces them.
     */
    public void setDatabaseNames(List databaseNames) {
        this.databaseNames = databaseNames;
        synchronized (lock) {
            collectionsMap.clear();
            systemCollectionsMap.clear();
            viewsMap.clear();
            gridfsBucketsMap.clear();
        }
        cache.clear();
    }

    public List getDatabaseNames() {
        return databaseNames;
    }

    public static String getNameLabel(Connection3 connection, String name) {
        if (connection == null) {
            return null;
        }
        // A null connection yields null here and in every label lookup below; the lookup itself is
        // done by Connection2 on the info.
        return Connection2.resolveCanonicalPath(connection.getInfo(), name);
    }

    public static String getFieldLabel(Connection3 connection, String namespace, String fieldName) {
        if (connection == null) {
            return null;
        }
        return Connection2.lookupCanonicalInGroups(connection.getInfo(), namespace, fieldName);
    }

    public static String getLabel(Connection3 connection, String namespace, String nodeName, NodeKind kind) {
        if (connection == null) {
            return null;
        }
        return Connection2.lookupByKind(connection.getInfo(), namespace, nodeName, kind);
    }

    public static StyledString getStyledNameLabel(Connection3 connection, String name) {
        // The plain name and its looked-up label, which may be null, are combined by TextUtils2.
        return TextUtils2.styledLabel(name, getNameLabelPlain(connection, name));
    }

    public static StyledString getStyledLabel(Connection3 connection, String namespace, String nodeName, NodeKind kind) {
        // Collections and a missing kind use the field label lookup; other kinds use the lookup
        // that takes the kind into account.
        if (kind == null || kind == NodeKind.COLLECTION) {
            return getStyledFieldLabel(connection, namespace, nodeName);
        }
        return TextUtils2.styledLabel(nodeName, getFieldLabelWithType(connection, namespace, nodeName, kind));
    }

    public static StyledString getStyledFieldLabel(Connection3 connection, String namespace, String fieldName) {
        return TextUtils2.styledLabel(fieldName, getFieldLabelPlain(connection, namespace, fieldName));
    }

    public static String getFieldLabelWithType(Connection3 connection, String namespace, String fieldName, NodeKind kind) {
        if (connection == null) {
            return null;
        }
        return Connection2.lookupByKindCanonical(connection.getInfo(), namespace, fieldName, kind);
    }

    public static String getFieldLabelPlain(Connection3 connection, String namespace, String fieldName) {
        if (connection == null) {
            return null;
        }
        return Connection2.lookupInGroups(connection.getInfo(), namespace, fieldName);
    }

    public static String getNameLabelPlain(Connection3 connection, String name) {
        if (connection == null) {
            return null;
        }
        return Connection2.resolvePath(connection.getInfo(), name);
    }

    /**
     * Maps every database name to its display name.
     *
     * @return
     */
    public BiMap getNameMapping() {
        // Sort original names
        Map names = new TreeMap<>();

        // The TreeMap is keyed by display name, so its entries are sorted by display name. Two
        // databases with the same display name leave only the later one.
        for (String databaseName : (List<String>) databaseNames) {
            names.put(Connection2.styledValue(getInfo(), databaseName).getString(), databaseName);
        }

        // Create one to one mapping
        BiMap biMap = HashBiMap.create(names);

        // Flip it because keys and values are flipped in the creation above.
        // It was created in a such strange way to have easier sorting.
        return biMap.inverse();
    }

    public List refreshDatabaseNames(boolean refreshFromServer) {
        // With false, the cached list is returned unchanged and may be null; with true, the server
        // list replaces it and setDatabaseNames clears the listings that depended on the old one.
        if (refreshFromServer) {
            List databaseNames = new ArrayList();
            client.listDatabaseNames().into(databaseNames);
            setDatabaseNames(databaseNames);
        }

        return getDatabaseNames();
    }

    /**
     * Fetch all database collections and see if they return more than 0 collections.
     *
     * @return Database names with non-empty collection lists
     */
    public List getNonEmptyDatabases() {
        // Asks for every database's names in turn, system collections and views included, waiting
        // at most 10 seconds for each. A failed or timed-out database counts as empty, so three
        // unreachable databases take up to 30 seconds and add nothing.
        List nonEmpty = new ArrayList();

        for (String databaseName : (List<String>) databaseNames) {
            ListenableFuture<List<String>> collectionsFuture =
                    getCollectionNamesFuture(databaseName, true, true);
            List list;
            try {
                list = collectionsFuture.get(10, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                Logger.warn(e);
                list = Collections.emptyList();
            }
            if (!list.isEmpty()) {
                nonEmpty.add(databaseName);
            }
        }
        return nonEmpty;
    }

    public void addDatabaseName(String databaseName) {
        // Changes the current list in place, so the list must already be set and modifiable; the
        // collection caches are left as they are.
        databaseNames.add(databaseName);
    }


    public void removeDatabaseName(String databaseName) {
        databaseNames.remove(databaseName);
    }

    /**
     * Stores the index list of a collection together with its flags.
     *
     * @param databaseName
     * @param collectionName
     * @param timeSeries
     * @param items
     */
    public void putCollectionEntry(String databaseName, String collectionName, Boolean timeSeries, List items) {
        // Null names are ignored without an error; null items are stored as an empty list, so
        // getIndexNames then returns an empty list rather than null and no index fetch starts.
        if (databaseName == null || collectionName == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList();
        }
        // Each map entry for the database is created on demand, so this also works before any
        // fetch of the database.
        synchronized (lock) {
            ((Map) collectionsMap.computeIfAbsent(databaseName, k -> new LinkedHashMap())).put(
                    collectionName, items);

            ((Map) timeSeriesFlags.computeIfAbsent(databaseName, k -> new LinkedHashMap())).put(
                    collectionName, timeSeries);

            ((Map) clusteredFlags.computeIfAbsent(databaseName, k -> new LinkedHashMap())).put(
                    collectionName, items.size() > 0 ? ((TreeItemData) items.get(0)).isSystem() : false);
        }
    }

    /**
     * Only the collection listing is changed; the flags and UUID recorded for the name remain.
     */
    public void removeCollectionEntry(String databaseName, String collectionName) {
        if (databaseName == null || collectionName == null) {
            return;
        }
        synchronized (lock) {
            Map databaseCollections = (Map) collectionsMap.get(databaseName);

            if (databaseCollections != null) {
                databaseCollections.remove(collectionName);
            }
        }
    }

    /**
     * Moves the index list to the new name. A missing source leaves the map unchanged, and an
     * existing target is overwritten; flags and UUIDs stay under the old name.
     */
    public void renameCollection(String databaseName, String fromCollectionName,
            String toCollectionName) {
        if (databaseName == null || fromCollectionName == null || toCollectionName == null) {
            return;
        }
        synchronized (lock) {
            Map databaseCollections = (Map) collectionsMap.get(databaseName);

            if (databaseCollections == null) {
                return;
            }
            if (databaseCollections.containsKey(fromCollectionName)) {
                databaseCollections.put(
                        toCollectionName, databaseCollections.remove(fromCollectionName));
            }
        }
    }

    /**
     * Adds the view unless one with the same name is present. Creating the list here makes
     * getViews non-null for that database, so getViewsOrFetch no longer starts a fetch for it.
     */
    public void addView(String databaseName, ViewOptionConnection view) {
        if (databaseName == null || view == null) {
            return;
        }
        synchronized (lock) {
            List views = (List) viewsMap.computeIfAbsent(databaseName, k -> new ArrayList());

            for (ViewOptionConnection existingView : (List<ViewOptionConnection>) views) {
                if (existingView == null) {
                    continue;
                }
                if (view.name.equals(existingView.name)) {
                    return;
                }
            }
            views.add(view);
        }
    }

    /**
     * Removes the first view with that name; a database with no view list is left alone.
     */
    public void removeView(String databaseName, String view) {
        if (databaseName == null || view == null) {
            return;
        }

        synchronized (lock) {
            List views = (List) viewsMap.get(databaseName);
            if (views == null) {
                return;
            }
            for (int i = 0; i < views.size(); ++i) {
                if (views.get(i) == null) {
                    continue;
                }
                if (view.equals(((ViewOptionConnection) views.get(i)).name)) {
                    views.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the cached collection names of a database, or null if the database was not fetched
     * yet.
     *
     * @param databaseName
     * @return
     */
    public List getCollectionNames(String databaseName, boolean system) {
        // Views are never included here; use listCollectionNames2 with view set to true to get
        // them.
        return listCollectionNames2(databaseName, system, false);
    }

    /**
     * Collects names from up to three maps under the lock: collections first, then system
     * collections, then views in list order. The result is null only when no requested map has an
     * entry for the database: with no collections entry but system set and system.js known, the
     * result is [system.js].
     */
    public List listCollectionNames2(String databaseName, boolean system, boolean view) {
        Map collections = null;
        List collectionNames = null;
        synchronized (lock) {
            // Collections and System collections
            collections = (Map) collectionsMap.get(databaseName);
            Map systemCollections = (Map) systemCollectionsMap.get(databaseName);
            List views = (List) viewsMap.get(databaseName);

            if (collections != null) {
                collectionNames = new ArrayList<>(collections.keySet());
            }
            if (system && systemCollections != null) {
                if (collectionNames == null) {
                    collectionNames = new ArrayList();
                }
                collectionNames.addAll(systemCollections.keySet());
            }
            if (view && views != null) {
                if (collectionNames == null) {
                    collectionNames = new ArrayList();
                }
                for (ViewOptionConnection v : (List<ViewOptionConnection>) views) {
                    collectionNames.add(v.name);

                }
            }
        }

        return collectionNames;
    }

    /**
     * @param databaseName
     * @param systemCall
     * @param listener
     * @return Might be result or null if the connection was not populated earlier, in which case a
     * fetch is started
     */
    public List getCollectionsOrFetch(String databaseName, boolean systemCall, Consumer listener) {
        // Always a foreground fetch; when null is returned, the listener gets null or the failure
        // once the fetch has finished.
        return getCollectionsOrLoad(databaseName, systemCall, listener, false);
    }

    public List getCollectionsOrLoad(String databaseName, boolean systemCall, Consumer listener, boolean background) {
        // On a cache hit nothing is fetched and the listener is never called.
        List collections = getCollectionNames(databaseName, systemCall);
        if (collections != null) {
            return collections;
        }
        if (background) {
            fetchDatabaseInBackground(databaseName, listener);
        } else {
            fetchDatabase(databaseName, listener);
        }
        return collections;
    }

    /**
     * Returns a future that will contain list of collections/view names, fetching the database if
     * they are not cached.
     *
     * @param databaseName
     * @param systemCall
     * @param includeViews
     * @return
     */
    public ListenableFuture<List<String>> getCollectionNamesFuture(String databaseName, boolean systemCall,
            boolean includeViews) {
        // The future completes from the fetch listener. If a newer fetch for the same database
        // supersedes this one, that listener is called once the newer fetch has completed.
        List collections = listCollectionNames2(databaseName, systemCall, includeViews);

        // A cached listing is returned at once without a fetch, even when it holds only views.
        if (collections != null) {
            return Futures.immediateFuture(collections);
        }

        // Create underlying future and return it later
        SettableFuture<List<String>> future = SettableFuture.create();

        // Fetching async
        fetchDatabase(databaseName, (Consumer<Throwable>) (Throwable e) -> {
            if (e != null) {
                future.setException(e);
            } else {
                // Success re-reads the cache, which the fetch callback filled before calling this
                // listener; a failure fails the future even though the fetch left empty entries
                // behind.
                future.set(listCollectionNames2(databaseName, systemCall, includeViews));
            }
        });

        return future;
    }

    /**
     * @param databaseName
     * @param systemCall
     * @return
     */
    public ListenableFuture<List<String>> getCollectionNamesAsync(String databaseName, boolean systemCall) {
        // Same as getCollectionNamesFuture without views.
        return getCollectionNamesFuture(databaseName, systemCall, false);
    }

    public Boolean getFlag(String databaseName, String collectionName) {
        if (collectionName == null) {
            return null;
        }

        // Read without taking lock; an unknown database falls back to an empty map, so the answer
        // is null.
        Map timeSeriesFlagsForDatabase = (Map) timeSeriesFlags.getOrDefault(databaseName, Collections.emptyMap());

        // Returns null if the actual was "not found"
        return (Boolean) timeSeriesFlagsForDatabase.get(collectionName);
    }

    /**
     * Returns the time series flag, fetching the database and waiting up to two seconds if it is
     * not known yet.
     *
     * @param databaseName
     * @param collectionName
     * @return
     */
    public Optional<Boolean> getFlagOptional(String databaseName, String collectionName) {
        // Only a null flag triggers a fetch. The latch is counted down by the fetch listener on
        // success and on failure alike.
        try {
            Boolean flag = getFlag(databaseName, collectionName);
            if (flag != null) {
                return Optional.of(flag);
            }

            CountDownLatch cdl = new CountDownLatch(1);

            fetchDatabase(databaseName, e -> cdl.countDown());

            // Blocking...
            cdl.await(2, TimeUnit.SECONDS);

            // Try one more time
            return Optional.ofNullable(getFlag(databaseName, collectionName));
        } catch (Exception e) {
            // Any failure, including an interrupt of the wait, is logged and reported as empty.
            Logger.error(e);
            return Optional.empty();
        }
    }

    /**
     * Unknown databases, unknown collections and a null collection name all read as not clustered.
     */
    public boolean isClustered(String databaseName, String collectionName) {
        if (collectionName == null) {
            return false;
        }

        Map clusterMap = (Map) clusteredFlags.getOrDefault(databaseName, Collections.emptyMap());

        Boolean flag = (Boolean) clusterMap.get(collectionName);
        if (flag != null) {
            return flag;
        }
        return false;
    }

    public Boolean getSystemTimeSeriesFlag(String databaseName, String collectionName) {
        // Only system collections get an entry here; plain collections are found in
        // timeSeriesFlags instead.
        Map timeSeriesSystemFlagsForDatabase = (Map) systemTimeSeriesFlags.getOrDefault(databaseName, Collections.emptyMap());

        // Returns null if the actual was "not found"
        return (Boolean) timeSeriesSystemFlagsForDatabase.get(collectionName);
    }

    public List getViews(String databaseName) {
        // Returns a copy, so callers may change it without affecting the cache; null means the
        // database has not been fetched.
        synchronized (lock) {
            List views = (List) viewsMap.get(databaseName);

            if (views != null) {
                return new ArrayList(views);
            }

            return null;
        }
    }

    public List getViewsOrFetch(String databaseName, Consumer listener) {
        // The fetch starts only when no view list exists; the listener is not called on a cache
        // hit.
        List views = getViews(databaseName);
        if (views == null) {
            fetchDatabase(databaseName, listener);
        }
        return views;
    }

    /**
     * Linear search under the lock; the first view with that name wins.
     */
    public ViewOptionConnection getView(String databaseName, String viewName) {
        if (viewName == null) {
            return null;
        }
        synchronized (lock) {
            List views = (List) viewsMap.get(databaseName);

            if (views == null) {
                return null;
            }

            for (ViewOptionConnection view : (List<ViewOptionConnection>) views) {
                if (viewName.equals(view.name)) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Thread safe
     *
     * @param databaseName
     * @return The system collections, null if we haven't yet fetched
     */
    public List getSystemCollections(String databaseName) {
        // Returns a copy of the key set; the index lists stored as values are not exposed here.
        List systemCollectionNames = null;
        synchronized (lock) {
            Map systemCollections = (Map) systemCollectionsMap.get(databaseName);

            if (systemCollections != null) {
                systemCollectionNames = new ArrayList<>(systemCollections.keySet());
            }
        }

        return systemCollectionNames;
    }

    /**
     * Returns the cached system collections, or null after starting a fetch of the database.
     *
     * @param databaseName
     * @param listener
     * @return
     */
    public List getSystemCollectionsOrFetch(String databaseName, Consumer listener) {
        // Always a foreground fetch; see getSystemCollectionsOrLoad.
        return getSystemCollectionsOrLoad(databaseName, listener, false);
    }

    /**
     * Returns the cached system collections, or null after starting a fetch of the database, in
     * the background if requested.
     *
     * @param databaseName
     * @param listener
     * @return
     */
    public List getSystemCollectionsOrLoad(String databaseName, Consumer listener, boolean background) {
        // On a cache hit the listener is not called; the background variant skips the request id
        // handling of fetchDatabaseWith.
        List collections = getSystemCollections(databaseName);
        if (collections != null) {
            return collections;
        }
        if (background) {
            fetchDatabaseInBackground(databaseName, listener);
        } else {
            fetchDatabase(databaseName, listener);
        }
        return collections;
    }

    /**
     * Adds the bucket and its two collections with empty index lists, so index lookups for them
     * return an empty list and do not fetch. A bucket already listed returns before the collection
     * map is touched.
     */
    public void addGridfsBucket(String databaseName, String gridfsBucket) {
        if (databaseName == null || gridfsBucket == null) {
            return;
        }

        synchronized (lock) {
            // Add bucket to the list of GridFS buckets.
            List gridfsBuckets = (List) gridfsBucketsMap.computeIfAbsent(databaseName, k -> new ArrayList());

            if (gridfsBuckets.contains(gridfsBucket)) {
                return;
            }
            gridfsBuckets.add(gridfsBucket);

            // Add bucket.files and bucket.chunks to the collection list.
            Map collections = (Map) collectionsMap.computeIfAbsent(databaseName, k -> new LinkedHashMap());
            collections.put(gridfsBucket + ".files", new ArrayList());
            collections.put(gridfsBucket + ".chunks", new ArrayList());
        }
    }

    /**
     * Removes the bucket and then its .files and .chunks entries by exact name; a bucket that is
     * not listed changes nothing.
     */
    public void removeGridfsBucket(String databaseName, String gridfsBucket) {
        if (databaseName == null || gridfsBucket == null) {
            return;
        }

        synchronized (lock) {
            // Remove bucket from the list of GridFS buckets.
            List gridfsBuckets = (List) gridfsBucketsMap.get(databaseName);
            if (gridfsBuckets == null) {
                return;
            }
            if (!gridfsBuckets.contains(gridfsBucket)) {
                return;
            }
            gridfsBuckets.remove(gridfsBucket);

            // Remove bucket.files and bucket.chunks from the collection list.
            Map collections = (Map) collectionsMap.get(databaseName);
            String bucketFiles = gridfsBucket + ".files";
            collections.entrySet().removeIf(e -> ((String) ((Map.Entry) e).getKey()).equals(bucketFiles));
            String bucketChunks = gridfsBucket + ".chunks";
            collections.entrySet().removeIf(e -> ((String) ((Map.Entry) e).getKey()).equals(bucketChunks));
        }
    }

    public List getGridfsBuckets(String databaseName) {
        // Returns a copy under the lock; null means the database has not been fetched.
        synchronized (lock) {
            List gridfsBuckets = (List) gridfsBucketsMap.get(databaseName);
            if (gridfsBuckets != null) {
                return new ArrayList(gridfsBuckets);
            }
            return null;
        }
    }

    /**
     * Returns the GridFS buckets for a database, starting a fetch of the database if they are not
     * known yet.
     *
     * @param databaseName The name of the database.
     * @param consumer A Consumer class to be called when the fetch completes.
     */
    public List getGridfsBucketsOrFetch(String databaseName, Consumer consumer) {
        // Returns the stored list itself, not a copy; null starts a fetch and is returned.
        List gridfsBuckets = (List) gridfsBucketsMap.get(databaseName);
        if (gridfsBuckets == null) {
            fetchDatabase(databaseName, consumer);
        }
        return gridfsBuckets;
    }

    /**
     * Calls the getCollectionsOrFetch() method and block until we retrieved the data
     *
     * @param databaseName
     * @param systemCalls
     * @param withViews
     * @return
     */
    public List getCollectionsBlocking(String databaseName, boolean systemCalls,
            boolean withViews) {
        // Blocks until the listener runs. Holding flag's monitor while starting the fetch means a
        // listener on another thread cannot notify before this thread waits; a listener on the
        // same thread re-enters the monitor and clears the flag first. Interrupts are ignored, a
        // failure returns an empty list, and a cached hit comes from getCollectionNames, which has
        // no views.
        AtomicBoolean flag = new AtomicBoolean(true);
        List collections = new ArrayList();
        synchronized (flag) {
            List collectionList = getCollectionsOrFetch(databaseName, systemCalls,
                ((throwable) -> {
                    synchronized (flag) {
                        if (throwable == null) {
                            collections.addAll(
                                    listCollectionNames2(databaseName, systemCalls, withViews));
                        }
                        flag.set(false);
                        flag.notify();
                    }
                }));
            if (collectionList == null) {
                while (flag.get()) {
                    try {
                        flag.wait();
                    } catch (InterruptedException e) {
                        // Ignored
                    }
                }
                return collections;
            } else {
                return collectionList;
            }
        }
    }

    /**
     * For a fetch that a newer one superseded: true when the newest has completed already, so its
     * listener is called now; else the listener waits for the newest. Called under the lock.
     */
    private boolean supersededDone(RequestTracker load, String databaseName, Consumer listener) {
        // A listener that is queued here is run and removed by the callback of the newest fetch
        // for the same database, in either of its two outcomes.
        if (load.latestFuture().isDone()) {
            return true;
        }
        if (listener != null) {
            ((List) waitingListeners.computeIfAbsent(databaseName, (s) -> new ArrayList())).add(listener);
        }
        return false;
    }

    public void fetchDatabase(String databaseName, Consumer listener) {
        // Fetch without a task handle.
        fetchDatabaseWith(databaseName, listener, null);
    }

    /**
     * @param handle the handle of the task waiting for this method to execute. In case there is
     * none, supply null;
     */
    public void fetchDatabaseWith(String databaseName, Consumer listener, TaskHandle handle) {
        // Example: fetch A gets id 1, then fetch B gets id 2. If A's result arrives first it is
        // not applied, B's future is not done, and A's listener is queued; B's completion then
        // applies its result and calls B's listener, then A's. If B arrives first, A's late result
        // finds B done and calls A's listener at once.
        final RequestTracker load;
        final long requestID;
        // Each request gets an id, so that only the response of the newest one is applied.
        synchronized (lock) {
            load = (RequestTracker) loadStates.computeIfAbsent(databaseName, (s) -> new RequestTracker());
            requestID = load.startRequest();
        }
        // The stats are invalidated before the fetch starts, so statistics read while the fetch is
        // running are read again rather than served from before.
        this.cache.invalidate(databaseName);
        // Each request gets an id from its LoadState. The callbacks below apply a result, or call
        // the listener, only while that id is still the newest for this database. The listener of an
        // older request is called once the newest has completed. The task handle is still released
        // exactly once in either callback.
        fetcher.fetchCollectionNames(this, databaseName,
                (Function<List, Void>) (collections) -> {
                    boolean done = false;
                    List waiting = null;
                    try {
                        synchronized (lock) {
                            // Applying the result and removing the waiting listeners happen under
                            // one lock, so a queued listener cannot be missed between the two
                            // steps.
                            if (load.complete(requestID, collections)) {
                                // Request was the newest one
                                applyCollections(databaseName, collections);
                                done = true;
                                waiting = (List) waitingListeners.remove(databaseName);
                            } else {
                                done = supersededDone(load, databaseName, listener);
                            }
                        }
                    } catch (Exception e) {
                        // An error while applying is logged; the handle is still released, but
                        // done may stay false and then no listener is called.
                        Logger.error(e);
                    } finally {
                        if (handle != null) {
                            handle.release();
                        }
                    }

                    // Listeners run after the lock is released, so listener code does not run
                    // while lock is held.
                    if (done && listener != null) {
                        listener.accept(null);
                    }
                    if (waiting != null) {
                        waiting.forEach((l) -> ((Consumer) l).accept(null));
                    }

                    return null;
                }, (Consumer<Throwable>) (throwable) -> {
                    boolean done = false;
                    List waiting = null;
                    try {
                        synchronized (lock) {
                            // On the newest failure every map gets an empty entry for the
                            // database, so later reads return empty lists instead of null and do
                            // not start another fetch; the UUID map is left as it was.
                            if (load.fail(requestID, throwable)) {
                                // Create empty entries
                                collectionsMap.put(databaseName, new LinkedHashMap());
                                systemCollectionsMap.put(databaseName, new LinkedHashMap());
                                viewsMap.put(databaseName, new LinkedList());
                                gridfsBucketsMap.put(databaseName, new LinkedList());
                                timeSeriesFlags.put(databaseName, new LinkedHashMap());
                                clusteredFlags.put(databaseName, new LinkedHashMap());
                                systemTimeSeriesFlags.put(databaseName, new LinkedHashMap());
                                done = true;
                                waiting = (List) waitingListeners.remove(databaseName);
                            } else {
                                done = supersededDone(load, databaseName, listener);
                            }
                        }
                    } finally {
                        if (handle != null) {
                            handle.release();
                        }
                    }

                    if (done && listener != null) {
                        listener.accept(throwable);
                    }
                    if (waiting != null) {
                        waiting.forEach((l) -> ((Consumer) l).accept(throwable));
                    }
                });
    }

    public UUID getUuid(String databaseName, String collectionName) {
        if (databaseName == null || collectionName == null) {
            return null;
        }
        // Read without taking lock; an unknown database or collection gives null, as does a
        // collection stored with a null UUID.
        if (!uuidsMap.containsKey(databaseName)) {
            return null;
        }
        if (!((Map) uuidsMap.get(databaseName)).containsKey(
                collectionName)) {
            return null;
        }

        return (UUID) ((Map) uuidsMap.get(databaseName)).get(
                collectionName);
    }

    public Map getUuids(String databaseName) {
        // Returns the stored map itself, or null before the database's first successful fetch.
        return (Map) uuidsMap.get(databaseName);
    }

    // Put ALL collections from given database
    private void applyCollections(String databaseName, List collectionInfoList) {
        // Both callers hold lock. All listings and flags for the database are rebuilt and replaced
        // whole, which drops index lists fetched earlier; collection names land in TreeMaps, so
        // they are sorted, and their index lists start as null.
        Map collections = new TreeMap();
        Map systemCollections = new TreeMap();
        List views = new ArrayList();
        Map gridfsBuckets = new HashMap();
        List gridfsBucketsDuplicates = new ArrayList();
        // The UUID map for the database is replaced before the loop, so UUIDs from an earlier
        // fetch are dropped even for collections that still exist.
        uuidsMap.put(databaseName, new HashMap());
        Map timeSeriesFlagsForDatabase = new TreeMap();
        Map clusteredFlags = new TreeMap();
        Map timeSeriesSystemFlags = new TreeMap();
        for (CollectionInfo i : (List<CollectionInfo>) collectionInfoList) {
            if (i.type == CollectionType.VIEW) {
                ViewOptionConnection view = new ViewOptionConnection();
                view.name = i.name;

                String viewName = null;
                BsonValue pipeline = null;
                BsonValue collation = null;

                // Views without options keep name only; with options, viewOn, pipeline and
                // collation are read from them.
                if (i.options != null) {
                    viewName = i.options.getString("viewOn").getValue();
                    pipeline = i.options.get("pipeline");
                    collation = i.options.get("collation");
                }

                if (collation != null) {
                    // The collation is converted to a Document through its JSON form.
                    view.extraFields.put("collation",
                            Document.parse(collation.asDocument().toJson()));
                }

                if (viewName != null) {
                    view.viewOn = viewName;
                }

                // Only an array pipeline is converted; any other value leaves the view's pipeline
                // unset.
                if (pipeline instanceof BsonArray) {
                    view.pipeline = convertPipeline((BsonArray) pipeline);
                }

                views.add(view);
                continue;
            } else if (isSystemCollection(databaseName, i.name)) {
                systemCollections.put(i.name, null);
                timeSeriesSystemFlags.put(i.name,
                        i.type == CollectionType.TIMESERIES);
                continue;
            } else {
                collections.put(i.name, null);
                timeSeriesFlagsForDatabase.put(i.name,
                        i.type == CollectionType.TIMESERIES);
                clusteredFlags.put(i.name,
                        i.type == CollectionType.CLUSTERED_COLLECTION);
                String strippedNamespace = stripGridfsSuffix(i.name);
                // Each name ending in .files or .chunks counts toward its prefix: "fs.files" sets
                // fs to 1, "fs.chunks" then sets it to 2, and any further match keeps it at 2.
                if (strippedNamespace != null) {
                    // Possible GridFS bucket entry. If it appears twice it will be added to the list
                    // of buckets.
                    if (gridfsBuckets.get(strippedNamespace) == null) {
                        gridfsBuckets.put(strippedNamespace, 1);
                    } else {
                        gridfsBuckets.put(strippedNamespace, 2);
                    }
                }

                ((Map) uuidsMap.get(databaseName)).put(i.name, i.uuid);
            }
        }

        // GridFS buckets must have two collections namespaces, namespace.files and namespace.chunks.
        for (String bucketName : (Set<String>) gridfsBuckets.keySet()) {
            // Only prefixes that reached 2 become buckets: fs.files plus fs.chunks makes fs a
            // bucket, while a lone photos.files does not.
            if (((Integer) gridfsBuckets.get(bucketName)).intValue() == 2) {
                gridfsBucketsDuplicates.add(bucketName);
            }
        }

        this.collectionsMap.put(databaseName, collections);
        this.systemCollectionsMap.put(databaseName, systemCollections);
        // Relies on the natural order of ViewOptionConnection.
        Collections.sort(views);
        this.viewsMap.put(databaseName, views);
        Collections.sort(gridfsBucketsDuplicates);
        this.gridfsBucketsMap.put(databaseName, gridfsBucketsDuplicates);
        this.timeSeriesFlags.put(databaseName,
                timeSeriesFlagsForDatabase);
        this.clusteredFlags.put(databaseName, clusteredFlags);
        this.systemTimeSeriesFlags.put(databaseName, timeSeriesSystemFlags);
    }

    private List convertPipeline(BsonArray pipelineBson) {

        List newPipeline = new ArrayList();

        DocumentCodec codec = new DocumentCodec();
        DecoderContext decoderContext = DecoderContext.builder().build();

        for (BsonValue pipelineValue : pipelineBson) {
            if (pipelineValue instanceof BsonDocument) {
                newPipeline.add(MongoUtils.toDocument(
                        (BsonDocument) pipelineValue));
            }
        }

        return newPipeline;
    }

    // Fetches the collections of a database on a background thread
    public void fetchDatabaseInBackground(String databaseName, Consumer consumer) {
        // Run supplier asynchronously
        CompletableFuture.supplyAsync(() -> fetcher.listCollectionNames(this, databaseName))
                // Consume results
                .thenAccept(collections -> {
                    // Runs the listing on the common fork-join pool and applies it under lock.
                    // Unlike fetchDatabaseWith, no request id is taken and the stats cache is not
                    // invalidated, so a late result is applied whenever it arrives.
                    synchronized (lock) {
                        applyCollections(databaseName, collections);
                    }
                }) // Notify about completion
                .handle((a, throwable) -> {
                    // The consumer is called on success with null and on failure with the
                    // exception as CompletableFuture delivers it, so it must not be null.
                    consumer.accept(throwable);
                    return a;
                });
    }

    /**
     * Maps the stored TreeItemData entries to their names. Null means the database is unknown or
     * the collection's indexes were never fetched; an empty list means they were fetched and none
     * exist, or the fetch failed.
     */
    public List getIndexNames(String database, String collection, boolean isSystem) {
        List indexNames = null;
        Map currentMap;

        // The choice between the two maps depends only on the caller's flag, so a system
        // collection looked up with isSystem false is reported as unknown.
        if (isSystem) {
            currentMap = this.systemCollectionsMap;
        } else {
            currentMap = this.collectionsMap;
        }
        synchronized (lock) {
            Map collectionsMappings = (Map) currentMap.get(database);

            if (collectionsMappings == null) {
                return null;
            }

            List indexes = (List) collectionsMappings.get(collection);

            if (indexes != null) {
                List names = new ArrayList();
                indexes.forEach((i) -> {
                    names.add(((TreeItemData) i).getName());
                });
                indexNames = names;
            }
        }

        return indexNames;
    }

    /**
     * Returns the stored item list itself, not a list of names and not a copy; changes made to it
     * alter the cache.
     */
    public List getIndexNamesCached(String database, String collection, boolean isSystem) {
        List indexNames = null;
        Map currentMap;

        if (isSystem) {
            currentMap = this.systemCollectionsMap;
        } else {
            currentMap = this.collectionsMap;
        }
        synchronized (lock) {
            Map collections = (Map) currentMap.get(database);

            if (collections == null) {
                return null;
            }

            List indexes = (List) collections.get(collection);

            if (indexes != null) {
                indexNames = indexes;
            }
        }

        return indexNames;
    }

    public List getIndexNamesOrFetch(String database, String collection, boolean isSystem, Consumer onFetchEnded) {
        // A fetch is started only when the names are null; onFetchEnded is then called by the
        // fetch callback, not on a cache hit.
        List indexNames = getIndexNames(database, collection, isSystem);

        if (indexNames == null) {
            fetchIndexNames(database, collection, isSystem, onFetchEnded);
        }

        return indexNames;
    }

    /**
     * Returns index names asynchronously.
     *
     * @param database
     * @param collection
     * @param isSystem
     * @return
     */
    public ListenableFuture<List<String>> getIndexNamesFuture(String database, String collection,
            boolean isSystem) {

        // A cache hit completes the future immediately; otherwise the future is settled from the
        // index fetch's completion callback.
        List indexNames = getIndexNames(database, collection, isSystem);

        if (indexNames != null) {
            return Futures.immediateFuture(indexNames);
        }

        // Create underlying future and return it later
        SettableFuture<List<String>> future = SettableFuture.create();

        // Fetching async
        fetchIndexNames(database, collection, isSystem, (Consumer<Throwable>) (Throwable e) -> {
            if (e != null) {
                future.setException(e);
            } else {
                future.set(getIndexNames(database, collection, isSystem));
            }
        });

        return future;
    }

    /**
     * Return local cache or initiate a (non-blocking) fetch of index names
     *
     * @param database
     * @param collection
     * @param isSystem
     * @return List of the cached indexes, or null if there were none
     */
    public List getIndexNamesOrLoad(String database, String collection,
            boolean isSystem, Consumer consumer) {
        // Checks the cache with getIndexNamesCached, so the returned list holds the stored items
        // rather than names.
        List indexNames = getIndexNamesCached(database, collection, isSystem);

        if (indexNames == null) {
            fetchIndexNames(database, collection, isSystem, consumer);
        }

        return indexNames;
    }

    /**
     * Invalidates the collection's stats, then fetches. The result is stored only when the
     * database's listing already exists in the chosen map; a failure stores an empty list there so
     * it is not fetched again. The callback is called after the lock is released.
     */
    public void fetchIndexNames(String database, String collection, boolean isSystem, Consumer onFetchEnded) {
        cache.invalidateStats(database, collection);
        fetcher.fetchIndexNames(this, database, collection,
                (Function<List, Void>) (List indexNames) -> {
                    Map currentMap;

                    synchronized (lock) {
                        if (isSystem) {
                            currentMap = this.systemCollectionsMap;
                        } else {
                            currentMap = this.collectionsMap;
                        }

                        Map collections = (Map) currentMap.get(database);

                        if (collections == null) {
                            Logger.debug("Couldn't find database to update indexes for: " + database + "." + collection);
                            return null;
                        }

                        collections.put(collection, indexNames);
                    }

                    if (onFetchEnded != null) {
                        onFetchEnded.accept(null);
                    }

                    Logger.debug("Finished reading index names for " + database + "." + collection + " (system:" + isSystem + ")");
                    return null;
                },
                (Consumer<Throwable>) (Throwable e) -> {
                    Map currentMap;

                    synchronized (lock) {
                        if (isSystem) {
                            currentMap = this.systemCollectionsMap;
                        } else {
                            currentMap = this.collectionsMap;
                        }

                        Map collections = (Map) currentMap.get(database);

                        if (collections != null) {
                            collections.put(collection, new ArrayList<>());
                        }
                    }

                    if (onFetchEnded != null) {
                        onFetchEnded.accept(e);
                    }

                    Logger.debug("Finished reading index names for " + database + "." + collection + " (system:" + isSystem + ")");
                });

    }

    /**
     * Marks the connection closed, closes its SSH session, unregisters it from the fetcher, stops
     * its server polling, tells the closed listeners and finally drops the change listeners. A
     * second call returns at once.
     */
    @Override
    public void close() {
        if (this.closed) {
            return;
        }
        closed = true;

        Logger.debug("Closing connection...");

        // Cleared before the listeners run, so isConnected and isClosed already report the closed
        // state to them and the updater skips this connection.
        connected = false;

        // Close a possible SSH tunnel of this connection
        SshSession.closeSessionFor(this.getInfo());

        fetcher.unregister(this);
        stopHeartbeat();
        // Notify all listeners (current listeners may modify this.connectionListeners if there is
        // any removeListener called
        // from listener's methods.
        for (ConnectionClosedListener listener : new ArrayList<ConnectionClosedListener>(this.connectionListeners)) {
            try {
                listener.onConnectionClosed(this);
            } catch (Exception e) {
                // A failing listener is logged, so the remaining listeners are still notified.
                Logger.error(e);
            }
        }

        clearChangeListeners();
    }

    public void addListener(ConnectionClosedListener listener) {
        connectionListeners.add(listener);
    }

    public void removeListener(ConnectionClosedListener listener) {
        connectionListeners.remove(listener);
    }

    public boolean isConnected() {
        // False after close or when constructed disconnected.
        return connected;
    }

    public ServerVersion getServerVersion() {
        return serverVersion;
    }

    public String getServerVersionString() {
        // Requires a known version; see hasServerVersion.
        return serverVersion.toFullString();
    }

    /**
     * Compares the server's reported version, not the override. Asking about 3.4 or later logs a
     * hint towards isEffectiveVersionOrLater, because only that method honours an override.
     */
    public boolean isVersionOrLater(ServerVersion version) {
        ServerVersion version34 = ServerVersion.ofMajorMinor(3, 4);
        if (version.isAtLeast(version34)) {
            Logger.warn(
                    "consider using isEffectiveVersionOrLater for comparing version against " + version34.toMajorMinorString() + " or above");
        }
        return this.serverVersion.isAtLeast(version);
    }

    public void setServerVersion(String serverVersion) {
        // An unparseable string stores null through parseOr, after which hasServerVersion returns
        // false.
        this.serverVersion = ServerVersion.parseOr(serverVersion, null);
    }

    /**
     * Returns true if the connection knows the server version, false otherwise.
     * @return whether this connection knows the server version
     */
    public boolean hasServerVersion() {
        return this.serverVersion != null;
    }

    private ServerVersion getOverrideVersion() {
        return overrideVersion;
    }

    public void setOverrideVersion(String overrideVersion) {
        // Same parsing as setServerVersion; null clears the override and getEffectiveVersion falls
        // back to the server version.
        this.overrideVersion = ServerVersion.parseOr(overrideVersion, null);
    }

    /**
     * Returns true if this connection has an override server version, false otherwise.
     * @return whether this connection has an override server version
     */
    private boolean hasOverrideVersion() {
        return this.overrideVersion != null;
    }


    public ServerVersion getEffectiveVersion() {
        // The override wins whenever one is set, even if the server version is also known.
        if (hasOverrideVersion()) {
            return getOverrideVersion();
        } else {
            return getServerVersion();
        }
    }

    /**
     * Fetches the server version, and falls back to the effective version instead if it failed.
     *
     * @return server version as a string, or the effective version if there was an error
     */
    public String fetchServerVersion() {
        // The live query comes first; if it throws, the stored effective version is formatted
        // instead, which requires one of the two versions to be known.
        String fetchedVersion;
        try {
            fetchedVersion = fetcher.queryServerVersion(this.client);
        } catch (Exception e) {
            fetchedVersion = this.getEffectiveVersion().toFullString();
        }
        return fetchedVersion;
    }

    public boolean isEffectiveVersionOrLater(ServerVersion requestedVersion) {
        // Honours an override version, unlike isVersionOrLater.
        return this.getEffectiveVersion().isAtLeast(requestedVersion);
    }

    public Role getAuthErrorHandler() {
        return authErrorHandler;
    }

    public void setAuthErrorHandler(Role authErrorHandler) {
        this.authErrorHandler = authErrorHandler;
    }

    /**
     * Compares the infos with equals, so two separate connections opened from equal settings count
     * as the same.
     */
    public boolean sameInfoAs(Connection3 connection) {
        if (connection == null) {
            return false;
        }
        if (this.info == null) {
            return false;
        }
        return this.info.equals(connection.info);
    }


    public CursorContext getFetcher() {
        return this.fetcher;
    }

    public ColorPreferenceStore getServerSelector() {
        return this.info.getSettings();
    }

    public ElementPreferences getConnectionPool() {
        return info.getPathResolver();
    }

    /**
     * Registers this connection with its connection pool.
     */
    public void registerWithPool() {
        // Passes this connection to migrate on the object getConnectionPool returns.
        getConnectionPool().migrate(this);
    }

    /**
     * For a direct connection to a replica set member, copies the pool of the parent connection
     * info, where possible.
     */
    public void restoreFromRegistry() {
        // Applies only to a direct connection to a replica set member whose info names a parent;
        // the parent is looked up by that id, and nothing happens when any of these is missing.
        if (!isSingleReplicaSet()) {
            return;
        }
        if (getInfo() == null) {
            return;
        }
        if (getInfo().getParentId() == null) {
            return;
        }

        UUID poolId = getInfo().getParentId();
        Connection4 connectionInfo2 = (Connection4) ConnectionManager2.getInstance().findConnection(
                poolId);

        if (connectionInfo2 == null) {
            return;
        }

        getConnectionPool().copyFrom(connectionInfo2.getPathResolver());
    }

    /**
     * ID used to connect Mongo instances residing in one deployment.
     *
     * @return
     */
    public UUID getDeploymentId() {
        // Delegates to the info's store id, so connections opened from the same info share it.
        return info.getStoreId();
    }

    /**
     * Null unregisters the connection from the updater; any other value replaces its earlier
     * callback.
     */
    private void setUpdateCallback(ServerListSource updateCallback) {
        // Sync is necessary because of weak maps where entries may be are dynamically dropped
        synchronized (updateCallbacks) {
            if (updateCallback == null) {
                updateCallbacks.remove(this);
            } else {
                updateCallbacks.put(this, updateCallback);
            }
        }
    }

    public UUID getInfoUuid() {
        if (info == null) {
            return null;
        }
        return info.getLocalId();
    }

    public void addChangeListener(Runnable listener) {
        this.changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        this.changeListeners.remove(listener);
    }

    public void clearChangeListeners() {
        // A new list is assigned rather than the old one cleared, so a run already iterating the
        // old list finishes with the listeners it had.
        this.changeListeners = Collections.synchronizedList(new ArrayList());
    }

    public List getServers() {
        return servers;
    }

    public List getSortedServers() {
        // Sorts a copy by natural order, so the server objects must be Comparable.
        List result = new ArrayList(servers);
        result.sort(Comparator.naturalOrder());
        return result;
    }

    /**
     * Listeners run only when the set of servers differs by equals, so a pure reorder from [a, b]
     * to [b, a] is stored without notifying. The given list is wrapped, not copied.
     */
    public void setServers(List newServers) {
        boolean shouldNotifyChange = !(new HashSet<>(this.servers).equals(new HashSet<>(newServers)));
        this.servers = Collections.unmodifiableList(newServers);
        if (shouldNotifyChange) {
            this.changeListeners.forEach((Consumer<Runnable>) Runnable::run);
        }
    }

    @SuppressWarnings("unused")
    String getRequiredReplicaSetName2() {
        if (this.client == null) {
            return null;
        }
        // Requires a client; reads the replica set name from the driver's cluster settings.
        return this.client.getClusterDescription().getClusterSettings().getRequiredReplicaSetName();
    }

    /**
     * The "host:port" of the servers that are not replica set members (standalone servers, mongos
     * routers, load balancers), joined by commas; empty when there are none.
     */
    public String getVisibleHosts() {
        // Every server that is not a replica set member is cast to ServerAddress2 to read its host
        // and port.
        return (String) this.getServers().stream()
                .filter(s -> !(s instanceof ReplicaSetMemberDescription))
                .map(s -> ((ServerAddress2) s).getHostPort())
                .collect(Collectors.joining(","));
    }

    public List getReplicaSetServers() {
        // Keeps only the replica set members, in server list order.
        return (List) this.getServers().stream()
                .filter(s -> s instanceof ReplicaSetMemberDescription)
                .map(s -> (ReplicaSetMemberDescription)s).collect(Collectors.toList());
    }

    public ServerAddress2 getPrimaryServer() {
        // Returns the first member marked primary; with none, the first server in the list is
        // returned, so the list must not be empty.
        List servers = this.servers;
        for (ServerAddress2 server : (List<ServerAddress2>) servers) {
            if (server instanceof ReplicaSetMemberDescription) {
                if (((ReplicaSetMemberDescription) server).getStatus().isPrimary()) {
                    return server;
                }
            }
        }
        return (ServerAddress2) servers.get(0);
    }

    @Override
    public String toString() {
        // A null client is shown as "<deferred>"; the listing maps are printed in full, so the
        // string grows with the number of collections.
        return "Connection{"
                + "connectionInfo=" + info
                + ", client=" + (client==null?"<deferred>":client.toString())
                + ", databaseNames=" + databaseNames
                + ", collectionsMap=" + collectionsMap
                + ", viewsMap=" + viewsMap
                + ", systemCollectionsMap=" + systemCollectionsMap
                + ", gridfsBucketsMap=" + gridfsBucketsMap
                + ", isConnected=" + connected
                + "}";
    }

    /**
     * For a connection that was never closed, logs the stack captured at construction, then closes
     * it. Any error is swallowed so that the superclass finalize still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        if (this.closed) {
            return;
        }
        try {
            StackTraceElement[] stack = (StackTraceElement[]) this.getCreationStack().orElse(new StackTraceElement[0]);
            StringBuilder stackBuilder = new StringBuilder();
            for (StackTraceElement element: stack) {
                stackBuilder.append(element.toString()).append("\n\t\t");
            }
            // Report where the leaked connection was created
            Logger.warn("Connection was closed in a finalizer which means somewhere you forgot to " +
                "properly managed it! The connect() stack trace was: \n" + stackBuilder.toString());
            this.close();
        } catch (Throwable e) {
            // Swallow
        } finally {
            super.finalize();
        }
    }

    /**
     * @param name
     * @return name stripped from GridFS suffix or null if there is none
     */
    public static String stripGridfsSuffix(String name) {
        // Removes one GridFS suffix: "photos.chunks" gives "photos", and "notes" gives null. The
        // name must not be null.
        if (name.endsWith(".files")) {
            return name.substring(0, name.length() - ".files".length());
        } else if (name.endsWith(".chunks")) {
            return name.substring(0, name.length() - ".chunks".length());
        }
        return null;
    }

    /**
     * Returns if the collection is a system collection.
     *
     * @param database Database name
     * @param name Collection name
     * @return True if the collection is a system collection
     */
    public static boolean isSystemCollection(String database, String name) {
        // Names in the first switch count only in admin, system.sessions only in config, and any
        // name starting with system.buckets. counts in every database. So ("admin",
        // "system.users") is true, ("shop", "system.users") is false and ("shop",
        // "system.profile") is true.
        if (database == null || name == null) {
            return false;
        }
        if (database.equals("admin")) {
            switch (name) {
                case "system.roles":
                case "system.users":
                case "system.version":
                case "system.keys":
                    return true;
                default:
                    break;
            }
        }

        if (database.equals("config") && name.equals("system.sessions")) {
            return true;
        }

        if (name.startsWith("system.buckets.")) {
            return true;
        }

        switch (name) {
            case "system.namespaces":
            case "system.indexes":
            case "system.profile":
            case "system.js":
            case "system.views":
                return true;
            default:
                return false;
        }
    }

    public boolean isReplicaSet() {
        // The cluster type starts as UNKNOWN and is only set by refreshServers, so this and the
        // two checks below are false until that has run.
        return clusterType == ClusterType.REPLICA_SET;
    }

    public boolean isSharded() {
        return clusterType == ClusterType.SHARDED;
    }

    public boolean isLoadBalanced() {
        return clusterType == ClusterType.LOAD_BALANCED;
    }

    public ClusterConnectionMode getConnectionMode() {
        return connectionMode;
    }

    /**
     * Whether the client talks to one server directly rather than to the whole deployment.
     */
    public boolean isDirectConnection() {
        return connectionMode == ClusterConnectionMode.SINGLE;
    }

    public boolean isSingleReplicaSet() {
        // True only for a direct connection to one replica set member, as used by
        // restoreFromRegistry.
        return clusterType == ClusterType.REPLICA_SET && connectionMode == ClusterConnectionMode.SINGLE;
    }

    // Accessors under the names the callers use.

    public UUID getId() {
        return getInfoUuid();
    }

    public UUID getConnectionId() {
        return getInfoUuid();
    }

    public MongoDatabase getDatabase(String databaseName) {
        return getDatabase2(databaseName);
    }

    public Connection4 getConnection() {
        return info;
    }

    public Connection4 getConnectionInfo() {
        return info;
    }

    public Connection4 getConfig() {
        return info;
    }

    public Connection4 getSettings() {
        return info;
    }

    public Connection4 getDetails() {
        return info;
    }

    public String getName() {
        return info.getName();
    }

    public String getDisplayName() {
        return info.getName();
    }

    public String getHostDescription() {
        // Builds the whole summary on each call; see describe.
        return describe();
    }

    public MongoClient getMongoClient() {
        return getClient();
    }

    public boolean isVersionAtLeast(ServerVersion version) {
        // Carries the 3.4 hint and the non-override comparison of isVersionOrLater.
        return isVersionOrLater(version);
    }

    public ServerVersion getVersion() {
        return getServerVersion();
    }

    public void addClosedListener(ConnectionClosedListener listener) {
        addListener(listener);
    }

    public void removeClosedListener(ConnectionClosedListener listener) {
        removeListener(listener);
    }

    public void addCloseListener(ConnectionClosedListener listener) {
        addListener(listener);
    }

    public void removeCloseListener(ConnectionClosedListener listener) {
        removeListener(listener);
    }

    public ColorPreferenceStore getColorSettings() {
        return getServerSelector();
    }

    public ColorPreferenceStore colorStore() {
        return getServerSelector();
    }

    public ElementPreferences metadata() {
        return getConnectionPool();
    }

    public boolean isSameServer(Connection3 connection) {
        // Compares the settings, not the servers actually reached.
        return sameInfoAs(connection);
    }

    public boolean sameAs(Connection3 connection) {
        return sameInfoAs(connection);
    }

    public boolean isReplicaSetMember() {
        // Same condition as isSingleReplicaSet: a member reached through a replica set connection
        // that is not direct reports false.
        return isSingleReplicaSet();
    }

    public Role getRole() {
        return getAuthErrorHandler();
    }

    public void setRole(Role role) {
        setAuthErrorHandler(role);
    }

    /** The database's alias, or its name when it has none. */
    public static String getDatabaseLabel(Connection3 connection, String databaseName) {
        // Objects.toString returns the database name when the label lookup gives null, including
        // when connection is null.
        return Objects.toString(getNameLabelPlain(connection, databaseName), databaseName);
    }

    public static String databaseLabel(Connection3 connection, String databaseName) {
        return getDatabaseLabel(connection, databaseName);
    }

    public static StyledString formatDatabaseName(Connection3 connection, String databaseName) {
        return getStyledNameLabel(connection, databaseName);
    }

    public static StyledString formatObjectName(Connection3 connection, String namespace, String nodeName, NodeKind kind) {
        return getStyledLabel(connection, namespace, nodeName, kind);
    }

    /** The collection's alias, or its name when it has none. */
    public static String getCollectionLabel(Connection3 connection, String databaseName, String collectionName) {
        // Falls back to the collection name in the same way when no label is found.
        return Objects.toString(getLabel(connection, databaseName, collectionName, NodeKind.COLLECTION), collectionName);
    }

    public static String collectionLabel(Connection3 connection, String databaseName, String collectionName) {
        return getCollectionLabel(connection, databaseName, collectionName);
    }

    public static String formatLabel(Connection3 connection, String databaseName, String collectionName) {
        return getCollectionLabel(connection, databaseName, collectionName);
    }

    public static String buildNamespace(Connection3 connection, String databaseName, String collectionName) {
        // Joins with a dot: "shop" and "orders" give "shop.orders".
        return databaseName + "." + collectionName;
    }


    /**
     * Stored only as set from outside; nothing in this class reads it from the server.
     */
    private String featureCompatibilityVersion = null;

    public String getFeatureCompatibilityVersion() {
        return featureCompatibilityVersion;
    }

    public void setFeatureCompatibilityVersion(String featureCompatibilityVersion) {
        this.featureCompatibilityVersion = featureCompatibilityVersion;
    }

    /**
     * Tells the change listeners that collection names have been loaded.
     */
    public void notifyCollectionsLoaded() {
        // Runs every change listener, without checking whether anything changed.
        this.changeListeners.forEach((Consumer<Runnable>) Runnable::run);
    }

    public boolean isAtLeast(ServerVersion version) {
        return isVersionOrLater(version);
    }

    public Connection4 getProperties() {
        return info;
    }

    public void stopHeartbeat() {
        // Removing the callback stops the updater's polling for this connection and takes it out
        // of clearCaches' reach.
        setUpdateCallback(null);
    }

}
