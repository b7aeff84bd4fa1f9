package app.utils.connman.connections;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.types.ObjectId;

import app.model.SharedItem;
import app.model.ShareableResource;
import app.model.Resource2;
import app.model.ResourcePositionCache;
import app.model.FolderStorage;
import app.cache.ResourceCache;
import app.sharing.invites.ShareItem;
import app.connections.tree.FolderNode;
import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.SharedFolderNode;
import app.connections.tree.TreeNode;
import app.utils.FeatureFlags;
import app.utils.ListUtil;
import app.utils.connman.Connection2;

/**
 * Combines connections from the store, the shared folders and, when the flag is on, external tree
 * nodes under a synthetic "Local resources" root.
 */
public class ConnectionStore {

    /**
     * Also the seed of the root's UUID, so changing this text changes that id.
     */
    public static final String LOCAL_RESOURCES_LABEL = "Local resources";

    /**
     * Name-based UUID, so the local resources root gets the same id on every run and in every
     * instance.
     */
    private static final UUID LOCAL_RESOURCES_UUID =
            UUID.nameUUIDFromBytes(LOCAL_RESOURCES_LABEL.getBytes(StandardCharsets.UTF_8));

    /**
     * Static and synchronized: remembers the UUID chosen for each shared folder's ObjectId across
     * all managers, so isKnownUuid can check it without an instance.
     */
    private static final Map<ObjectId, UUID> uuidByObjectId =
            Collections.synchronizedMap(new HashMap<ObjectId, UUID>());

    private final ConnectionStoreBase<?> store;
    private final FolderStorage folderStorage;
    private final Supplier<Connection2> connectionFactory;
    /**
     * Created lazily by ensureLocalResources; null until collectConnections or getLocalResources
     * first runs.
     */
    private Connection2 localResources;

    /**
     * Keys are the synthetic folder connections; values are the shared folders they stand for.
     */
    private final Map<Connection2, SharedItem> folderConnections = new HashMap<>();

    /** Connections per tree node, included in {@link #collectConnections(boolean)} when {@link FeatureFlags#GIT_INTEGRATION} is enabled */
    private final Map<TreeNode, List<Connection2>> externalConnections = new HashMap<>();

    /**
     * Returns the live map, so changes made by callers show up in collectConnections.
     */
    public Map<TreeNode, List<Connection2>> getExternalConnections() {
        return externalConnections;
    }

    public ConnectionStore(ConnectionStoreBase<?> connectionsStore, FolderStorage folderStorage, Supplier<Connection2> connectionFactory) {
        this.store = connectionsStore;
        this.folderStorage = folderStorage;
        this.connectionFactory = connectionFactory;
    }

    /**
     * Connections whose content cannot be cached are dropped instead of yielding nulls.
     */
    public List<Connection2> loadAllConnections() {
        // Loads content for everything that collectConnections(true) returns, shared folder
        // contents included.
        List<Connection2> result = new ArrayList<>();
        getAllConnectionInfos().stream()
            .map(ResourceCache.INSTANCE::ensureResourceContentIsCached)
            .filter(Objects::nonNull)
            .map(ShareItem::getResource)
            .map(resource -> (Connection2) resource)
            .forEach(result::add);
        return result;
    }

    public List<Connection2> loadFolderConnections() {
        List<Connection2> result = new ArrayList<>();
        // Folders are filtered before caching, so only their content is loaded.
        getAllConnectionInfos().stream()
            .filter(connectionInfo -> connectionInfo.getMetadata().isFolder())
            .map(ResourceCache.INSTANCE::ensureResourceContentIsCached)
            .filter(Objects::nonNull)
            .map(ShareItem::getResource)
            .map(resource -> (Connection2) resource)
            .forEach(result::add);
        return result;
    }

    public List<ShareableResource> listFolderConnections() {
        // Without loading, shared folder contents are left out. Store folders, the local root and
        // external connections remain.
        return collectConnections(false)
                .stream()
                .filter(connectionInfo -> connectionInfo.getMetadata().isFolder())
                .collect(Collectors.toList());
    }

    public List<Connection2> getChildConnections(Connection2 connection, boolean deepSearch) {
        // Always loads each child's content.
        return findChildConnections(connection, deepSearch, true);
    }

    /**
     * With deepSearch, grandchildren are added before the direct children, so the result is
     * ordered deepest first. A non-folder always yields an empty list.
     */
    public List<Connection2> findChildConnections(Connection2 connection, boolean deepSearch, boolean loadResource) {
        List<Connection2> result = new ArrayList<>();
        if (!connection.isFolder()) {
            return result;
        }

        // Children are matched by their parent id string against the folder's id.
        Stream<ShareableResource> childStream = collectConnections(loadResource).stream()
            .filter(resource -> Objects.equals(resource.getMetadata().getParentId(), connection.getId().toString()));

        // Without loading, entries pass through as collected, and their content is not ensured.
        if (loadResource) {
            childStream = childStream.map(ResourceCache.INSTANCE::ensureResourceContentIsCached);
        }

        List<Connection2> children = childStream
            .filter(Objects::nonNull)
            .map(ShareItem::getResource)
            .map(resource -> (Connection2) resource)
            .toList();

        // Example: F holds A, a folder containing a1, and B. The deep result is [a1, A, B].
        if (deepSearch) {
            children.forEach(child -> result.addAll(findChildConnections(child, true, loadResource)));
        }
        result.addAll(children);
        return result;
    }

    /**
     * Collect all connection infos, including the contents of the shared folders.
     *
     * @return sorted list of connection infos
     */
    public List<ShareableResource> getAllConnectionInfos() {
        return collectConnections(true);
    }

    /**
     * Result holds the store's connections, the local resources root, shared folder contents when
     * loadResources is set, and external connections when the flag is on, all sorted by the
     * position cache's comparator.
     */
    public List<ShareableResource> collectConnections(boolean loadResources) {
        // Copied into an ArrayList because toList is unmodifiable and entries are added below.
        List<ShareableResource> result = new ArrayList<>(store.getConnections().stream()
                .map(Resource2::getResource)
                .toList());

        // Must run before localResources is read on the next line.
        ensureLocalResources();
        // Put at index 0, but the final sort decides its actual position.
        result.add(0, localResources.getShareableResource());

        if (loadResources) {
            // connection folderConnections are NOT part of the ConnectionsStore, thus we need to collect them separately
            folderStorage.getAllFolderResources().forEach((sharedFolder, resources) -> {
                // A copy, because getOrCreateFolderConnection inserts into the list and sets
                // parent ids on its entries.
                final List<ShareableResource> conCol = new ArrayList<>(resources);
                // Also attaches parentless folder resources to the folder connection and puts that
                // connection at the front of conCol.
                getOrCreateFolderConnection(sharedFolder, conCol);
                result.addAll(conCol);
            });
        }

        // With the flag off, entries in externalConnections are kept but left out of the result.
        if(FeatureFlags.GIT_INTEGRATION.isEnabled()) {
            externalConnections.forEach((treeNode, connections) ->
                connections.forEach(connection -> {
                    result.add(connection.getShareableResource());
                })
            );
        }

        return result.stream()
                .sorted(ResourcePositionCache.INSTANCE.getComparator())
                .collect(Collectors.toList());
    }

    /**
     * True for the local resources UUID or for any UUID already assigned to a shared folder.
     */
    public static boolean isKnownUuid(UUID uuid) {
        if (uuid == null) {
            return false;
        }

        if (getLocalResourcesUuid() != null && getLocalResourcesUuid().equals(uuid)) {
            return true;
        }

        return uuidByObjectId.values().stream().anyMatch(uuid2 -> uuid2.equals(uuid));
    }

    /**
     * A null folder selects connections that have no folder id, which means local ones.
     */
    private List<Connection2> filterByFolder(SharedItem sharedFolder, Collection<Connection2> connections) {
        Stream<Connection2> connectionStream = connections.stream();
        if (sharedFolder == null) {
            connectionStream = connectionStream
                    .filter(connection -> connection.getShareableResource().getFolderId() == null);
        } else {
            // Folder ids are compared as the ObjectId's hex string.
            connectionStream = connectionStream
                    .filter(connection -> sharedFolder.getId().toHexString()
                    .equals(connection.getShareableResource().getFolderId()));
        }
        // A mutable copy, since callers call removeAll on the result.
        return new ArrayList<>(connectionStream.toList());
    }

    /**
     * Get the connections of the collection that have an ancestor contained in the same collection.
     * @param connections the seed collection
     * @return collection of items
     */
    public Collection<Connection2> findReferencingConnections(Collection<Connection2> connections) {
        // A connection is returned when any ancestor, found by walking parent ids through all
        // known infos, is itself in the given collection. The walk stops when a parent is not
        // found, so a parent cycle with no match would never end.
        Set<Connection2> result = new HashSet<>();
        // Collectors.toMap throws IllegalStateException on a duplicate key, so the given ids must
        // be distinct.
        Map<String, Connection2> givenConnectionsMap =
                connections.stream().collect(Collectors.toMap(c -> c.getId().toString(), Function.identity()));
        // Resource ids must likewise be distinct among all infos.
        Map<String, ShareableResource> connectionsMap = getAllConnectionInfos()
                .stream().collect(Collectors.toMap(c -> c.getMetadata().getResourceId(), Function.identity()));
        for (Connection2 given : connections) {
            // The walk starts at the parent, so a connection never matches itself. Example: given
            // {F, c}, where c lies in G inside F, c is returned; F is returned only if an ancestor
            // of F is given.
            UUID parentUUID = given.getParentId();
            ShareableResource connectionInfo = parentUUID == null ? null : connectionsMap.get(parentUUID.toString());
            while (connectionInfo != null) {
                if (givenConnectionsMap.containsKey(connectionInfo.getMetadata().getResourceId())) {
                    result.add(given);
                    break;
                }
                connectionInfo = connectionsMap.get(connectionInfo.getMetadata().getParentId());
            }
        }
        return result;
    }

    /**
     * Find the full list of descendant resources.
     *
     * @param connection the seed
     * @param source     the source collection
     * @param sharedPathCache path cache hint looks first for info
     * @return the collection of descending resources.
     */
    private List<Connection2> findDescendants(Connection2 connection,
                                             Collection<Connection2> source,
                                             List<ShareableResource> sharedPathCache) {
        if (!connection.isFolder()) {
            return Collections.emptyList();
        }
        // Example: folder F, source [X (a folder, parent F), y (parent X)]. Pass one finds X and
        // queues it, pass two finds y, giving [X, y].
        List<Connection2> result = new ArrayList<>();
        // Never shrunk, so every pass scans all of source.
        List<Connection2> remaining = new ArrayList<>(source);
        Deque<String> childrenUUIDs = new LinkedList<>();
        Map<String, ShareableResource> infoMap = new HashMap<>();

        // build loaded content map
        for (ShareableResource connInfo : sharedPathCache) {
            infoMap.put(connInfo.getMetadata().getResourceId(), connInfo);
        }
        // entries of the source override the cached ones
        for (Connection2 knownConn : source) {
            infoMap.put(knownConn.getShareableResource().getMetadata().getResourceId(), knownConn.getShareableResource());
        }

        // Breadth-first over folder ids, seeded with this folder's id.
        childrenUUIDs.add(connection.getId().toString());

        while (!childrenUUIDs.isEmpty()) {
            String currentParentUuid = childrenUUIDs.pop();
            // Seek for hits in 'source'
            remaining.forEach(conn -> {
                // Parent ids are compared as strings.
                if (conn.getParentId() != null && conn.getParentId().toString().equals(currentParentUuid)) {
                    result.add(conn);
                }
            });
            // Seek for child folders in 'paths map'
            infoMap.forEach((id, co) -> {
                // Child folders are found only through infoMap, which holds the cached infos and
                // source. A folder missing from both hides its contents.
                if (co.getMetadata().getParentId() != null &&
                        co.getMetadata().getParentId().equals(currentParentUuid) &&
                        co.getMetadata().isFolder()) {
                    childrenUUIDs.add(co.getMetadata().getResourceId());
                }
            });
        }

        return result;
    }

    /**
     * Returns null when no info matches. This loads all folder contents on each call.
     */
    public ShareableResource findConnectionInfoByUuid(UUID uuid) {
        // Returns the first match in sorted order.
        return getAllConnectionInfos()
                .stream()
                .filter(item -> Objects.equals(item.getMetadataUuid(), uuid))
                .findFirst()
                .orElse(null);
    }

    /**
     * Keeps only non-remote Connection items. Items whose resource is not a Connection are dropped
     * as well.
     */
    private List<ShareableResource> filterNonRemote(List<ShareableResource> items) {
        List<ShareableResource> result = new ArrayList<>();
        for (ShareableResource item : items) {
            Resource2 resource = item.getResource();
            if (resource instanceof Connection2) {
                if (((Connection2) resource).isRemote()) {
                } else {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Order matters: the folder plan is built from the state before the store updates, then the
     * local resources are written, then each folder adopts, updates and moves resources. The
     * result reports only the adoption saves.
     */
    public synchronized boolean syncConnections(Collection<Connection2> connections) {
        boolean success;
        // The snapshot is taken before any write, so planning sees the stored state.
        List<ShareableResource> cachedResources = getAllConnectionInfos();

        SyncPlan plan = new SyncPlan(this);
        planFolderSync(connections, cachedResources, plan);
        // Runs after planning but before the folder saves.
        syncLocalResources(connections, cachedResources);

        SyncResult syncResult = new SyncResult(this);
        buildSyncResult(plan, syncResult);

        // Keyed by connection id string, and read back by resource id in saveFilteredChildren.
        final Map<String, Boolean> uuidSaveResultMap = new HashMap<>();
        success = saveFolderGroups(syncResult.adoptedByFolder, uuidSaveResultMap);
        pushFolderChanges(syncResult.keptByFolder);
        // A stray is moved unless its adoption save failed; strays with no save entry default to
        // being moved.
        saveFilteredChildren(syncResult.strayInfosByFolder, uuidSaveResultMap);

        return success;
    }

    /**
     * The parameter shadows the field: the loop runs over this.folderConnections, and the
     * parameter is the input. Example: for folder S, with input a under S and b outside S, both
     * tagged S, a is a child and b a stray.
     */
    private void planFolderSync(Collection<Connection2> folderConnections,
                                List<ShareableResource> cachedResources,
                                SyncPlan plan) {
        // For every folder connection, descendants in the input are its children; other inputs
        // already tagged with that folder are strays.
        for (Map.Entry<Connection2, SharedItem> entry : this.folderConnections.entrySet()) {
            Connection2 connection = entry.getKey();

            List<Connection2> children = findDescendants(
                    connection, folderConnections, cachedResources);

            // prepare for splitting to existing and stray groups
            plan.childrenByFolder.put(entry.getValue(), children);

            // group present in current folder under tracking.
            List<Connection2> sameFolder = filterByFolder(entry.getValue(), folderConnections);
            // estimate out of the group what is stray
            sameFolder.removeAll(children);
            // stray resources are recycled for later assessment
            plan.strayByFolder.put(entry.getValue(), sameFolder);
        }
    }

    private void syncLocalResources(Collection<Connection2> connections,
                                    List<ShareableResource> cachedResources) {
        List<Connection2> localChildren = findDescendants(
                localResources, connections, cachedResources);

        // Local connections that are not under the local resources root are stored as new; those
        // under it are updated.
        List<Connection2> strayLocal = filterByFolder(null, connections);
        strayLocal.removeAll(localChildren);

        if (!localChildren.isEmpty()) {
            // Collectors.toMap throws on a repeated local id.
            store.updateConnections(localChildren.stream()
                    .collect(Collectors.toMap(Resource2::getLocalId, Function.identity())));
        }
        if (!strayLocal.isEmpty()) {
            store.storeConnections(strayLocal);
        }
    }

    /**
     * Splits each folder's children into runaways, whose folder id differs and which are marked
     * changed for adoption, and kept ones, which are already in the folder and not remote.
     */
    private void buildSyncResult(SyncPlan plan, SyncResult result) {
        for (Map.Entry<SharedItem, List<Connection2>> entry : plan.childrenByFolder.entrySet()) {
            SharedItem folder = entry.getKey();

            List<ShareableResource> existings = entry.getValue().stream()
                    .map(Resource2::getResource)
                    .toList();

            // collect resources that are not yet assigned to this folder
            List<ShareableResource> runaways = existings.stream()
                    .filter(existing -> !folder.getId().toHexString().equals(existing.getFolderId()))
                    .toList();

            // Entries found in runaways are excluded by equality.
            List<ShareableResource> trackedAndRest = existings.stream()
                    .filter(Predicate.not(runaways::contains))
                    .toList();

            List<ShareableResource> withoutRemotes = filterNonRemote(trackedAndRest);

            // prepare adoption of runaway resources into this folder
            List<Connection2> adopted = runaways.stream()
                    .map(ShareItem::getResource)
                    .map(res -> (Connection2) res)
                    .map(res -> {
                        // Marked modified before the adoption save in saveFolderGroups.
                        res.markModified();
                        return res;
                    })
                    .toList();

            result.adoptedByFolder.put(folder, adopted);
            // for this folder, the resources already assigned to it are kept (except remote)
            result.keptByFolder.put(folder, withoutRemotes);
            // finally, build the list of strays based on initial estimation
            List<Connection2> strays = plan.strayByFolder.get(folder);
            // strayByFolder is filled for the same keys in planFolderSync, so get is not null
            // here.
            result.strayInfosByFolder.put(folder, strays.stream().map(Resource2::getResource).toList());
        }
    }

    private boolean saveFolderGroups(Map<SharedItem, List<Connection2>> byFolder,
                                     Map<String, Boolean> outResultMap) {
        boolean success = true;
        for (Map.Entry<SharedItem, List<Connection2>> entry : byFolder.entrySet()) {
            // One create call per folder; all of its connections share that call's result.
            boolean groupSaved = folderStorage.createResources(
                    entry.getKey(), entry.getValue());
            // Saving continues after a failure; the overall result is false if any group fails.
            success &= groupSaved;
            entry.getValue().forEach(c -> outResultMap.put(c.getIdString(), groupSaved));
        }
        return success;
    }

    private void pushFolderChanges(Map<SharedItem, List<ShareableResource>> byFolder) {
        // Every tracked folder gets an update, even with an empty list.
        byFolder.forEach(folderStorage::updateResources);
    }

    private void saveFilteredChildren(Map<SharedItem, List<ShareableResource>> strays,
                                      Map<String, Boolean> successMap) {
        strays.forEach((folder, items) ->
                folderStorage.updateResources(folder,
                        items.stream()
                                .filter(z -> successMap.getOrDefault(
                                            z.getMetadata().getResourceId(), true))
                                .toList()));
    }

    public synchronized void moveConnections(Collection<Connection2> source) {
        // The snapshot is taken before any write.
        List<ShareableResource> cachedResources = getAllConnectionInfos();
        Map<SharedItem, List<Connection2>> childrenMap = new HashMap<>();

        // collect the descendants of every folder connection
        for (Map.Entry<Connection2, SharedItem> entry : folderConnections.entrySet()) {
            Connection2 con = entry.getKey();
            List<Connection2> children = findDescendants(
                    con, source, cachedResources);

            childrenMap.put(entry.getValue(), children);
        }

        List<Connection2> children = findDescendants(
                localResources, source, cachedResources);

        if (!children.isEmpty()) {
            // Local descendants go through storeConnections, whereas syncLocalResources updates
            // them. Folder descendants are updated with no adoption step.
            store.storeConnections(children);
        }

        for (Map.Entry<SharedItem, List<Connection2>> entry : childrenMap.entrySet()) {
            // Every tracked folder is updated, even with an empty list.
            folderStorage.updateResources(entry.getKey(), entry.getValue().stream().map(Resource2::getResource).toList());
        }
    }

    /**
     * Folder connections and the local root are taken out of toRemove first, so only ordinary
     * connections are deleted or re-saved.
     */
    public synchronized void removeConnections(List<Connection2> toRemove) {
        // folder connections and the local resources are never removed here
        List<Connection2> directOfConnections = new ArrayList<>(toRemove);
        // Removed by equality.
        folderConnections.keySet().forEach(directOfConnections::remove);
        directOfConnections.remove(localResources);

        // Also creates the local root if needed, before findDescendants uses it below.
        List<ShareableResource> cachedResources = getAllConnectionInfos();

        Map<SharedItem, List<Connection2>> deeperChildrenMap = new HashMap<>();

        for (Map.Entry<Connection2, SharedItem> entry : folderConnections.entrySet()) {
            Connection2 connection = entry.getKey();

            List<Connection2> descendants = findDescendants(
                    connection, directOfConnections, cachedResources);

            deeperChildrenMap.put(entry.getValue(), descendants);
        }

        List<Connection2> localChildren = findDescendants(localResources, directOfConnections, cachedResources);

        // Called even with an empty list.
        store.deleteConnections(localChildren);

        for (Map.Entry<SharedItem, List<Connection2>> entry : deeperChildrenMap.entrySet()) {
            // Each folder is re-saved with the removed descendants as the connections to save.
            folderStorage.createResources(entry.getKey(), entry.getValue());
        }
    }

    private void ensureLocalResources() {
        // Only the first call creates the root; its fixed id always equals getLocalResourcesUuid.
        if (localResources == null) {
            localResources = connectionFactory.get();
            localResources.setName(LOCAL_RESOURCES_LABEL);
            localResources.setId(LOCAL_RESOURCES_UUID);
            localResources.setFolder(true);
        }
    }

    /**
     * Reuses the connection already mapped to this folder id. Otherwise it derives a UUID from the
     * ObjectId bytes. On a clash it keeps the factory's UUID and records it instead.
     */
    private Connection2 getOrCreateFolderConnection(SharedItem sharedFolder, List<ShareableResource> resources) {
        Connection2 connection;
        // Matched by ObjectId, so a different SharedItem object for the same folder reuses its
        // connection.
        Optional<Connection2> mayBeConnection = folderConnections.entrySet().stream()
                .filter(e -> e.getValue().getId().equals(sharedFolder.getId()))
                .map(Map.Entry::getKey)
                .findFirst();

        if (mayBeConnection.isEmpty()) {
            // The recorded UUIDs are static, so every instance gives the same folder the same id.
            // The clash check covers only this instance's folder connections and root.
            connection = connectionFactory.get();
            // the UUID is derived from the bytes of the folder's ObjectId
            UUID sharedFolderIDUUID = uuidByObjectId.computeIfAbsent(
                    sharedFolder.getId(),
                    objId -> UUID.nameUUIDFromBytes(objId.toByteArray()));

            // NOTE: the derived UUID must not clash with another folder connection or the local resources
            if (folderConnections.keySet().stream().anyMatch(c -> c.getId().equals(sharedFolderIDUUID)) ||
                    (localResources != null && localResources.getId().equals(sharedFolderIDUUID))) {
                // keep the connection's own UUID and remember it for this folder
                uuidByObjectId.put(sharedFolder.getId(), connection.getId());
            } else {
                connection.setId(sharedFolderIDUUID);
            }

            connection.setFolder(true);
        } else {
            connection = mayBeConnection.get();
        }

        // Runs on every call, so the name always follows the shared folder's current name.
        folderConnections.put(connection, sharedFolder);
        connection.setName(sharedFolder.getName());
        resources.forEach(r -> {
            // resources without a parent are attached to the folder connection
            if (r.getMetadata().getParentId() == null) {
                // With no loaded resource, the parent id goes on the metadata as a string.
                if (r.getResource() == null) {
                    r.getMetadata().setParentId(connection.getId().toString());
                } else {
                    ((Connection2) r.getResource()).setParentId(connection.getId());
                }
            }
        });
        // The folder connection is put first in the caller's list so it goes out along with its
        // contents.
        resources.add(0, connection.getShareableResource());
        return connection;
    }

    public Connection2 getLocalResources() {
        if (localResources == null) {
            ensureLocalResources();
        }

        return localResources;
    }

    public static UUID getLocalResourcesUuid() {
        return LOCAL_RESOURCES_UUID;
    }

    /**
     * Matches by SharedItem equality first, then getOrCreateFolderConnection matches by id.
     */
    public Connection2 getConnectionForFolder(SharedItem sharedFolder) {
        // orElseGet registers the folder as a side effect; the new list is discarded.
        return folderConnections.entrySet().stream()
            .filter(e -> e.getValue().equals(sharedFolder))
            .map(Map.Entry::getKey)
            .findFirst()
            .orElseGet(() -> getOrCreateFolderConnection(sharedFolder, new ArrayList<>()));
    }

    public Connection2 resolveResource(FolderNode folderNode) {
        if (folderNode instanceof LocalResourcesFolder) {
            return getLocalResources();
        } else if (folderNode instanceof SharedFolderNode) {
            return getConnectionForFolder(((SharedFolderNode) folderNode).getSharedItem());
        }

        // Any other node type has no connection.
        return null;
    }

    /**
     * Lookup order: local root, folder connections, collected infos, then external connections. A
     * known info that cannot be cached returns null without checking the external ones.
     */
    public Connection2 findConnectionByUuid(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        if (Objects.equals(uuid, getLocalResourcesUuid())) {
            return getLocalResources();
        }

        for (Connection2 folderCon : folderConnections.keySet()) {
            if (Objects.equals(uuid, folderCon.getId())) {
                return folderCon;
            }
        }

        // Loads all folder contents on each call.
        final ShareableResource connInfo = findConnectionInfoByUuid(uuid);
        if (connInfo != null) {
            final ShareableResource con = ResourceCache.INSTANCE.ensureResourceContentIsCached(connInfo);
            if (con != null) {
                return (Connection2) con.getResource();
            }
            return null;
        }
        for (List<Connection2> connections : externalConnections.values()) {
            for (Connection2 connection : connections) {
                if (Objects.equals(connection.getId(), uuid)) {
                    return connection;
                }
            }
        }
        return null;
    }

    /**
     * Sibling names plus names already used in the dialog are passed to ListUtil.uniqueName. A new
     * connection's own entry is left out of the sibling list.
     */
    public String uniqueConnectionName(Connection2 connection, boolean existingConnection, UUID parentId, List<ShareableResource> connectionInfos, List<String> dialogStoredNames) {
        UUID parent = connection.getParentId();
        List<String> siblingNames = connectionInfos.stream()
                .filter(conn -> Objects.equals(conn.getParentId(), parent) && (existingConnection || !Objects.equals(conn, connection.getShareableResource())))
                .filter(conn -> parentId == null || Objects.equals(conn, parentId))
                .map(ShareItem::getName)
                .toList();

        // Dialog names come first, then sibling names; both count as taken.
        List<String> others = new ArrayList<>(dialogStoredNames);
        others.addAll(siblingNames);
        return ListUtil.uniqueName(connection.getName(), others);
    }

    public ConnectionStoreBase<?> getStore() {
        return this.store;
    }

    public boolean isStoreEmpty() {
        // Counts only the store's own connections; the local root and folder contents are not
        // included.
        return store.getConnections().size() == 0;
    }

    public Supplier<Connection2> getConnectionFactory() {
        return connectionFactory;
    }

    // counts the non-container connections of the sub-tree
    public int countLeafConnections(Connection2 connection) {
        // Example: a folder with a, b and a subfolder holding c counts 3; an empty folder counts
        // 0.
        if (connection == null) {
            return 0;
        }
        if (!connection.isContainer()) {
            return 1;
        }
        // Shallow search without loading; recursion walks the whole sub-tree.
        return findChildConnections(connection, false, false)
            .stream()
            .mapToInt(this::countLeafConnections)
            .sum();
    }

    /**
     * Drops every connection that lies inside another listed connection's sub-tree, and drops
     * repeated entries too. The result order follows HashSet order.
     */
    public List<Connection2> withoutNestedDuplicates(List<Connection2> children) {
        Set<Connection2> scanned = new HashSet<>();
        // Example: [F, c], with c inside F, gives [F] in either order.
        Set<Connection2> result = new HashSet<>(children);
        for (Connection2 conn : children) {
            if (scanned.contains(conn)) {
                result.remove(conn);
                continue;
            }
            Set<Connection2> nestedChildren = new HashSet<>(
                getChildConnections(conn, true));
            result.removeAll(nestedChildren);
            scanned.addAll(nestedChildren);
        }
        return new ArrayList<>(result);
    }
}
