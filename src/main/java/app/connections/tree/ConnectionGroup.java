/*
 * Builds the tree of connection nodes under one group. It gathers share items from one of three
 * sources, indexes them by resource id, turns each into a node placed under its parent item's
 * node, and keeps the nodes whose parent is the group itself as direct children. Items come from
 * .list files in a local repository's Connections directory, from the folder provider for a
 * top-level group, or from the store filtered by a shared collection's item ids. nodeMap is the
 * cache that resolveNode fills and countVisibleConnections reads, so load clears it before
 * resolving.
 */
package app.connections.tree;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.repo.LocalRepository;
import app.sharing.invites.ShareItem;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;

public abstract class ConnectionGroup extends ContainerElement {
    private final ConnectionManager connectionManager;

    public ConnectionGroup(FolderNode parentNode, ConnectionManager connectionManager) {
        super(parentNode);
        this.connectionManager = connectionManager;
    }

    @Override
    public void load() {
        // Insertion order follows collection order; a repeated resource id keeps its first
        // position, but the later item replaces the value.
        Map<String, ShareItem> knownConnections = new LinkedHashMap<>();
        collectConnections().forEach(c -> knownConnections.put(c.getMetadata().getResourceId(), c));

        // Cleared first so resolveNode cannot return nodes left over from a previous load.
        nodeMap.clear();
        knownConnections.values().forEach(connection -> resolveNode(connection, knownConnections));

        children.clear();

        // Streaming over a view of a synchronized map needs the map's own lock held by hand.
        synchronized (nodeMap) {
            nodeMap.entrySet().stream()
                    .filter(entry -> ((ContainerNode) entry.getValue()).getParentNode() == this)
                    .forEach(entry -> children.put(entry.getKey(), entry.getValue()));
        }

        // Children are loaded only after the full children map is built.
        children.values().forEach(TreeNode::load);
    }

    private List<ShareItem> collectConnections() {
        List<ShareItem> result = new ArrayList<>();

        if (isRepositoryNode()) {
            loadConnectionFiles(result);
            return result;
        }

        if (isTopLevel()) {
            // "My Connections" collection
            connectionManager.getFolderProvider()
                    .getConnections()
                    .forEach(c -> result.add(c.getResource()));
        } else {
            // "Shared connections" collection: only the items included in the collection are selected
            var collectionItems = ((SharedFolderNode) getParentNode()).getSharedItem().getChildren();
            connectionManager.getStore().getAllConnectionInfos().stream()
                    .filter(c -> c.getObjectId() != null &&
                                 collectionItems.contains(c.getObjectId().toHexString()))
                    .forEach(result::add);
        }

        return result;
    }

    private void loadConnectionFiles(List<ShareItem> result) {
        // The directory is the repository's location plus Connections; only its entries ending in
        // .list are read.
        Path directory = Paths.get(((LocalRepository) findOwner()).getLocation()).resolve("Connections");

        try (DirectoryStream<Path> connectionFiles = Files.newDirectoryStream(directory, "*.list")) {
            for (Path file : connectionFiles) {
                List<Connection2> connections = connectionManager.getFolderProvider().loadList(file);

                UUID implicitRootItem = findRootUuid(connections);

                // A synthetic folder item stands for the repository itself; its id is a name-based
                // UUID of the owner's name, so the same name gives the same id on every load.
                var localItem = connectionManager.getStore().getConnectionFactory().get();
                String name = findOwner().getName();
                localItem.setName(name);
                localItem.setId(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
                localItem.setFolder(true);

                // Items that hang off the implicit root are reparented to the synthetic folder. If
                // no root was found, implicitRootItem is null, so items with a null parent are
                // reparented instead.
                connections.forEach(connection -> {
                    if (Objects.equals(connection.getParentId(), implicitRootItem))
                        connection.setParentId(localItem.getId());
                    result.add(connection.getResource());
                });

                // The synthetic folder goes first in the registered list but is never added to
                // result, so load builds no tree node for it.
                connections.add(0, localItem);
                connectionManager.getStore().getExternalConnections()
                        .put(findOwner(), connections);
            }
        } catch (IOException e) {
            // Any IOException, including a missing Connections directory, is only logged; items
            // already added to result are kept.
            Logger.error(e, "Error reading connections file");
        }
    }

    /**
     * Example: ids are {a, b}, a has parent r and b has parent a; r is not in ids, so r is
     * returned. Returns null when every parent id is null or present in the list.
     */
    private static UUID findRootUuid(List<Connection2> connections) {
        Set<UUID> ids = new HashSet<>(connections.size());
        for (Connection2 connection : connections)
            ids.add(connection.getId());

        UUID implicitRootItem = null;
        for (Connection2 connection : connections) {
            var parentId = connection.getParentId();
            if (parentId != null && !ids.contains(parentId)) {
                // The first parent id missing from the list is taken as the implicit root
                implicitRootItem = parentId;
                break;
            }
        }
        return implicitRootItem;
    }

    protected long countVisibleConnections() {
        // Counts every non-folder item resolved in nodeMap at any depth, not just the direct
        // children.
        synchronized (nodeMap) {
            return nodeMap.keySet().stream()
                    .filter(c -> !c.getMetadata().isFolder())
                    .count();
        }
    }

    /**
     * Resolves the parent first, so nodes are created top-down, and memoizes in nodeMap so each
     * item is wrapped once. A null item, or a parent id not found in itemMap, maps to this group,
     * which makes such items direct children. Example: B has parent A and A has none; resolving B
     * first resolves A under the group, then wraps B under A's node.
     */
    public TreeNode resolveNode(ShareItem shareItem, Map<String, ShareItem> itemMap) {
        if (shareItem == null)
            return this;

        if (nodeMap.containsKey(shareItem))
            return nodeMap.get(shareItem);

        TreeNode parent = resolveNode(itemMap.get(shareItem.getMetadata().getParentId()), itemMap);
        ContainerNode resolvedNode = shareItem.wrapInNode(parent);
        nodeMap.put(shareItem, resolvedNode);
        return resolvedNode;
    }

    /**
     * Drops the registration that loadConnectionFiles made for this owner.
     */
    public void removeFromConnections() {
        connectionManager.getStore().getExternalConnections()
                .remove(findOwner());
    }

}
