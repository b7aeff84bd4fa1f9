/*
 * Handles drops in the connection, bookmark and task trees. determineTarget redirects a drop on a
 * top-level folder to that folder's child node of the dragged kind and fixes the drop position.
 * validateDrop checks each selected node against the target and records sibling name clashes in
 * pendingPairs. performDrop parses the dragged ids, lets ConflictResolutionDialog settle the
 * clashes and dispatches by target type: connections go through moveNodes and a connection manager
 * store, bookmarks through moveSelected and ResourceRegistry, and tasks through moveScheduleNode
 * and TaskManager. performDrop reads the target, position and clash state left by the earlier drag
 * callbacks.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TreeItem;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.actions.BookmarkTreeContentProvider;
import t3.eldanex.gui.actions.SelectionState;
import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import app.model.ResourcePositionCache;
import app.model.Resource2;
import app.model.ResourceType;
import app.model.SharedItem;
import app.model.ShareableResource;
import app.sharing.invites.ConflictResolutionDialog;
import app.sharing.invites.ShareItem;
import t3.veltavio.connection.SqlConnection;
import app.task2.Task;
import app.task2.TaskManager;
import app.utils.FeatureFlags;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import t3.utils.widgets.SwtUtils;

/**
 * A drop adapter for drag-and-drop operations in connection trees.
 *
 * <p>This adapter handles drop operations for SQL and NoSQL connections, bookmarks and tasks,
 * validating drop targets and executing moves/copies of nodes. It supports:
 *</p>
 * <ul>
 *   <li>Drop position detection (before, after, on, or as first child)</li>
 *   <li>Conflict resolution with {@link ConflictResolutionDialog}</li>
 *   <li>Both move and copy operations</li>
 *</ul>
 *
 * @see ViewerDropAdapter
 * @see TreeDndSupport
 */
class TreeDropAdapter extends ViewerDropAdapter {
    /**
     * Pairs of (existing sibling node, dragged node) whose display clashes, filled by validateDrop
     * and passed to ConflictResolutionDialog. The move methods read them again to decide which
     * dragged items merge into an existing one.
     */
    private final List pendingPairs;
    /**
     * Target chosen by determineTarget, possibly redirected from a top-level folder to one of its
     * typed child nodes; performDrop refuses the drop while it is null.
     */
    private Object dropTarget;
    /**
     * Position relative to dropTarget; determineTarget forces ON whenever it redirects or the
     * target is a ContainerElement.
     */
    private DropPosition dropLocation;
    /**
     * Map from dragged id strings to the id strings of the existing items they replace, taken from
     * the conflict dialog in performDrop; an empty map means no clash was resolved by replacement.
     */
    private Map idRemap;
    /**
     * Map from item id to a new name for a saved copy, taken from the conflict dialog; the move
     * methods apply it only to editable items.
     */
    private Map nameRemap;
    /**
     * Nodes whose parent is also in the selection (see collectLinkedSet); they travel with their
     * parent, so excludeSelected drops their ids and validateDrop records no clash for them.
     */
    private Set excludedNodes;
    /**
     * True when a dragged item is already a child of the destination, which turns a move into a
     * pure reorder; validateDrop clears it, and moveNodes and moveSelected only ever set it to
     * true.
     */
    private boolean hasSelectedChild;
    /**
     * Set by validateDrop when a dragged node's root node differs from the root of the destination
     * parent.
     */
    private boolean parentChanged;
    private boolean dragEntered;
    final TreeDndSupport editor;

    /**
     * The viewer goes to ViewerDropAdapter; view supplies the tree viewer, the id prefix for
     * parseIds and the keyOf lookup.
     */
    TreeDropAdapter(TreeDndSupport view, Viewer viewer) {
        super(viewer);
        this.pendingPairs = new ArrayList<>();
        this.dropTarget = null;
        this.excludedNodes = new HashSet<>();
        this.hasSelectedChild = false;
        this.parentChanged = false;
        this.dragEntered = false;
        this.editor = view;
    }

    @Override
    protected Object determineTarget(DropTargetEvent event) {
        // The base class picks the item under the cursor; the position is computed against that
        // raw item before any redirect.
        this.dropTarget = super.determineTarget(event);
        this.dropLocation = this.getDropLocation(event);
        List selection = this.editor.treeViewer.getStructuredSelection().toList();
        if (this.dropTarget instanceof FolderNode) {
            FolderNode parentNode0 = (FolderNode) this.dropTarget;
            FolderNode parentNode = parentNode0;
            // For a drop before a top-level folder, the loop walks the top-level items and
            // remembers the last FolderNode seen before the target. The items then go into the
            // preceding folder, and if the target is the first folder, parentNode stays the target
            // itself.
            if (this.dropLocation == DropPosition.BEFORE) {
                TreeItem[] items = this.editor.treeViewer.getTree().getItems();
                int count = items.length;

                for (int i = 0; i < count; ++i) {
                    TreeItem treeItem = items[i];
                    Object item = treeItem.getData();
                    if (item instanceof FolderNode) {
                        FolderNode thisParent = (FolderNode) item;
                        if (Objects.equals(thisParent, parentNode0)) {
                            break;
                        }

                        parentNode = thisParent;
                    }
                }
            }

            // The redirect needs the whole selection to be of one kind, and mixed selections keep
            // the folder itself as target. An empty selection satisfies allMatch, so it takes the
            // MongoDbHandler branch.
            if (selection.stream().allMatch((sel) -> {
                return sel instanceof MongoDbHandler;
            })) {
                this.dropTarget = parentNode.getMongoNode();
            } else if (selection.stream().allMatch((sel) -> {
                return sel instanceof SqlHandler;
            })) {
                this.dropTarget = parentNode.getSqlNode();
            } else if (selection.stream().allMatch((sel) -> {
                return sel instanceof RepositoryNode;
            })) {
                this.dropTarget = parentNode.getBookmarkNode();
            } else if (selection.stream().allMatch((sel) -> {
                return sel instanceof QueryNode;
            })) {
                this.dropTarget = parentNode.getTaskNode();
            }

            // After any redirect the items go into the chosen node, so the position is always ON
            // here.
            this.dropLocation = DropPosition.ON;
        } else if (this.dropTarget instanceof ContainerElement) {
            ContainerElement project = (ContainerElement) this.dropTarget;
            this.dropLocation = DropPosition.ON;
        }

        return this.dropTarget;
    }

    @Override
    public void dragEnter(DropTargetEvent e) {
        // The base dragEnter computes the target and validation for this event, so the flag is
        // reset before that call.
        this.dragEntered = false;
        super.dragEnter(e);
        this.onDragEvent(e);
    }

    @Override
    public void dragOperationChanged(DropTargetEvent e) {
        super.dragOperationChanged(e);
        this.onDragEvent(e);
    }

    @Override
    public void dragOver(DropTargetEvent e) {
        super.dragOver(e);
    }

    public boolean performDrop(Object data) {
        // Data is expected as a String of ids; a missing target or position means no drag event
        // has set them, so the drop is refused.
        if (this.dropTarget != null && data instanceof String && this.dropLocation != null) {
            List ids = new ArrayList(this.parseIds(data.toString()));
            if (ids.isEmpty()) {
                return false;
            } else {
                // The dialog receives the parsed ids and the clash pairs from validateDrop; a
                // return value of 1 means cancel in JFace's Window codes and aborts the drop.
                ConflictResolutionDialog idDialog = new ConflictResolutionDialog(this.editor.treeViewer.getTree().getShell(), ids, this.pendingPairs);
                if (idDialog.open() == 1) {
                    return false;
                } else if (ids.isEmpty()) {
                    return false;
                } else {
                    // Both maps must be set before dispatch, because the move methods read them
                    // directly rather than taking them as parameters.
                    this.idRemap = idDialog.getReplacedIds();
                    this.nameRemap = idDialog.getSavedCopyNames();

                    boolean result;
                    try {
                        // ContainerNode targets are single resources (connection, bookmark or
                        // task) and are handled before the ContainerElement check. A node of
                        // neither kind is refused.
                        if (this.dropTarget instanceof ContainerNode) {
                            return this.moveToTarget(ids);
                        }

                        if (!(this.dropTarget instanceof ContainerElement)) {
                            return false;
                        }

                        result = this.moveToResourceTarget(ids);
                    } finally {
                        // The refresh runs in finally so it also follows the early return from
                        // moveToTarget and any exception, but it is skipped once the tree widget
                        // is disposed.
                        if (SwtUtils.isWidgetAlive(this.editor.treeViewer.getTree())) {
                            this.editor.treeViewer.refresh();
                        }

                    }

                    return result;
                }
            }
        } else {
            return false;
        }
    }

    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // Validation restarts from scratch for each drag-over, so clashes and exclusions from an
        // earlier target are not carried over.
        this.clearDropState();
        this.pendingPairs.clear();
        this.parentChanged = false;
        TreeNode treeNode;
        FolderNode owner;
        // The target must sit under an enabled FolderNode; findOwner is evaluated only when target
        // is a TreeNode, thanks to short-circuit evaluation.
        if (target instanceof TreeNode && (owner = (treeNode = (TreeNode) target).findOwner()) != null && owner.isEnabled()) {
            this.excludedNodes = this.collectLinkedSet(this.editor.treeViewer.getStructuredSelection().toList());

            for (Object selected : this.editor.treeViewer.getStructuredSelection().toList()) {
                if (!(selected instanceof TreeNode)) {
                    return false;
                }

                TreeNode item = (TreeNode) selected;
                String idStr = this.editor.keyOf(item);
                // Each dragged node needs a key, and must either have exactly the target's class
                // or be accepted by a ContainerElement target's matches check; one failing node
                // rejects the whole drop.
                if (idStr == null || !treeNode.getClass().equals(item.getClass()) && (!(treeNode instanceof ContainerElement) || !((ContainerElement) treeNode).matches(item))) {
                    return false;
                }

                // A node may not be dropped into one of its own descendants
                if (!Objects.equals(treeNode, item) && this.containsId(treeNode, idStr)) {
                    return false;
                }

                // Destination parent: the target itself for ON or AS_FIRST_CHILD on a selectable
                // node, otherwise the target's parent. For example, a drop AFTER connection C
                // lands in C's parent.
                TreeNode treeItemClone = this.dropLocation != DropPosition.ON && this.dropLocation != DropPosition.AS_FIRST_CHILD || !treeNode.isSelectable() ? treeNode.getParentNode() : treeNode;
                TreeNode conflict = this.findChildAccepting(treeItemClone, item);
                // A sibling with a matching display is a clash only when the dragged node is not
                // travelling with a selected parent and the sibling is a ContainerNode; the cast
                // of item then assumes it is a ContainerNode as well.
                if (!this.excludedNodes.contains(item) && conflict instanceof ContainerNode) {
                    ContainerNode container = (ContainerNode) conflict;
                    ContainerNode individual = (ContainerNode) item;
                    this.pendingPairs.add(Pair.create(container, individual));
                }

                // With the shareable-tasks flag off, task nodes may only go into a top-level
                // parent.
                if (!FeatureFlags.SHAREABLE_TASKS.isEnabled() && item instanceof QueryNode && !treeItemClone.isTopLevel()) {
                    return false;
                }

                if (!item.getRootNode().equals(treeItemClone.getRootNode())) {
                    this.parentChanged = true;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves parentChanged, idRemap and nameRemap as they are; validateDrop resets parentChanged
     * itself.
     */
    private void clearDropState() {
        this.pendingPairs.clear();
        this.excludedNodes.clear();
        this.hasSelectedChild = false;
    }

    private void onDragEvent(DropTargetEvent e) {
    }

    /**
     * Operation code 1 is SWT's DND.DROP_COPY, so any other operation, including a move, counts as
     * not a copy.
     */
    private boolean isCopyOperation() {
        return this.getCurrentOperation() == 1;
    }

    /**
     * The handler nodes carry their resource id as a string key, and UUID.fromString throws
     * IllegalArgumentException if it is malformed. A RepositoryNode whose resource is not a
     * ShareableResource falls through to the task check and yields false.
     */
    private boolean moveToTarget(List idStr) {
        if (this.dropTarget instanceof MongoDbHandler) {
            MongoDbHandler dataView = (MongoDbHandler) this.dropTarget;
            return this.moveMongoNodes(dataView, UUID.fromString(dataView.getKey()), idStr, this.dropLocation);
        } else if (this.dropTarget instanceof SqlHandler) {
            SqlHandler dataView = (SqlHandler) this.dropTarget;
            return this.moveSqlNodes(dataView, UUID.fromString(dataView.getKey()), idStr, this.dropLocation);
        } else {
            ShareItem resource;
            if (this.dropTarget instanceof RepositoryNode) {
                RepositoryNode dataView = (RepositoryNode) this.dropTarget;
                resource = dataView.getResource();
                if (resource instanceof ShareableResource) {
                    ShareableResource res = (ShareableResource) resource;
                    return this.moveSelected(dataView, res, idStr, this.dropLocation);
                }
            }

            return this.dropTarget instanceof QueryNode ? this.moveScheduleNode((QueryNode) this.dropTarget, idStr, this.dropLocation) : false;
        }
    }

    /**
     * Element targets map to the owning resource: Mongo and SQL folders resolve their owner's
     * connection, query folders their root resource. moveNode returns false, so drops on a
     * TaskFolderNode are refused.
     */
    private boolean moveToResourceTarget(List idStr) {
        if (this.dropTarget instanceof ConnectionsRoot) {
            return this.moveDbNode((ConnectionsRoot) this.dropTarget, idStr, this.dropLocation);
        } else if (this.dropTarget instanceof SqlFolderNode) {
            return this.moveSqlDbNode((SqlFolderNode) this.dropTarget, idStr, this.dropLocation);
        } else if (this.dropTarget instanceof QueryFolder) {
            return this.moveViewNode((QueryFolder) this.dropTarget, idStr, this.dropLocation);
        } else if (this.dropTarget instanceof TaskFolderNode) {
            return this.moveNode((TaskFolderNode) this.dropTarget, idStr, this.dropLocation);
        } else {
            return false;
        }
    }

    private List parseIds(String data) {
        // Data has the form prefix_id_id..., for example "p_u1_u2" with prefix "p" yields [u1,
        // u2]. A different prefix or no id part gives an empty list, and a malformed id part makes
        // UUID.fromString throw.
        String[] parts = data.split("_");
        return parts.length > 1 && parts[0].equals(this.editor.prefix) ? Arrays.asList(parts).subList(1, parts.length).stream().map(UUID::fromString).toList() : Collections.emptyList();
    }

    private DropPosition getDropLocation(DropTargetEvent e) {
        // determineLocation returns JFace's LOCATION_BEFORE (1), LOCATION_AFTER (2), LOCATION_ON
        // (3) or LOCATION_NONE (4); NONE is treated like ON here.
        int loc = this.determineLocation(e);
        if (loc == 1) {
            return DropPosition.BEFORE;
        } else if (loc == 2) {
            // After an expanded node, the drop position means above its first visible child, so it
            // becomes AS_FIRST_CHILD; after a collapsed or leaf node it stays AFTER.
            return this.editor.treeViewer.isExpandable(this.dropTarget) && this.editor.treeViewer.getExpandedState(this.dropTarget) ? DropPosition.AS_FIRST_CHILD : DropPosition.AFTER;
        } else {
            return DropPosition.ON;
        }
    }

    /**
     * Returns a new list with the ids of excluded ContainerNodes removed, so a child dragged
     * together with its parent is moved only through the parent.
     */
    private List excludeSelected(List sel) {
        ArrayList ids = new ArrayList(sel);
        if (this.excludedNodes.isEmpty()) {
            return ids;
        } else {
            (new HashSet(this.excludedNodes)).forEach((node) -> {
                if (node instanceof ContainerNode) {
                    ContainerNode container = (ContainerNode) node;
                    ids.remove(UUID.fromString(container.getKey()));
                }

            });
            return ids;
        }
    }

    private boolean moveNodes(TreeNode parent, UUID parentId, List selected, DropPosition location, ConnectionManager manager, ResourceType resourceType) {
        // toMap throws IllegalStateException if two stored resources share a metadata UUID; ids
        // missing from the store are filtered out below.
        List<UUID> ids = this.excludeSelected(selected);
        Map<UUID, ShareableResource> items = manager.getStore().getAllConnectionInfos().stream().collect(Collectors.toMap(ShareItem::getMetadataUuid, Function.identity()));
        ShareableResource target = items.get(parentId);
        // computeTargetId returns null for a read-only target, and the moves below then pass a
        // null parent id on to the manager.
        UUID toId = this.computeTargetId(target, location);
        // The no-op restorer is the default when the tree's content provider cannot report
        // expanded ids; expansion is captured before the move because node ids can change during
        // it.
        Consumer expandRestorer = (Consumer<Set>) (f) -> {
        };
        Set expanded = new HashSet();
        IContentProvider contentProvider = this.editor.treeViewer.getContentProvider();
        if (contentProvider instanceof ConnectionTreeProvider) {
            ConnectionTreeProvider searchable = (ConnectionTreeProvider) contentProvider;
            expanded = new HashSet(searchable.getExpandedIds());
            expandRestorer = (Consumer<Set>) (f) -> {
                this.editor.treeViewer.getTree().setRedraw(false);
                searchable.expandByIds(f);
                this.editor.treeViewer.getTree().setRedraw(true);
            };
        }

        TreeNode node;
        // node is the parent the items end up under, and it is used to see whether any dragged id
        // already sits there.
        if (Objects.equals(toId, parentId)) {
            node = parent;
        } else {
            node = parent.getParentNode();
        }

        // Once true, the flag is not recomputed, and validateDrop is what resets it to false.
        if (!this.hasSelectedChild && !node.getChildNodes().isEmpty()) {
            this.hasSelectedChild = node.getChildNodes().stream().anyMatch((c) -> {
                return c instanceof ContainerNode && ids.contains(UUID.fromString(((ContainerNode) c).getKey()));
            });
        }

        List refs = (List) ids.stream().map(items::get).filter(Objects::nonNull).collect(Collectors.toList());
        boolean placed;
        // Reordering within the same parent only repositions the nodes
        if (this.hasSelectedChild && !this.isCopyOperation()) {
            placed = this.placeNodes(parent, target, refs, location, resourceType);
            expandRestorer.accept(expanded);
            return placed;
        } else {
            // Resources the dragged items replace per the dialog; the cast assumes every replaced
            // id exists in the store and holds a Connection2.
            List serverTarget = (List) ((Collection<String>) this.idRemap.values()).stream().map(UUID::fromString).map(items::get).map(ShareableResource::getContent).map((p) -> {
                return (Connection2) p;
            }).toList();
            List connections = (List) ids.stream().map(items::get).filter(Objects::nonNull).map(ShareableResource::getContent).filter(Objects::nonNull).map((p) -> {
                return (Connection2) p;
            }).toList();
            Map groupToChildMap = new HashMap();
            List deleteFolders = new ArrayList();
            Map serverGroupMap = new HashMap();
            // For each dragged connection that the dialog paired with an existing one: a folder
            // merges by sending its child connections (non-folders first, then folders) into the
            // existing folder and is queued for deletion, while a plain connection is recorded in
            // serverGroupMap as dragged id to existing id.
            connections.forEach((Consumer<Connection2>) (conn) -> {
                if (this.nameRemap.containsKey(conn.getId()) && conn.isEditable()) {
                    conn.setName((String) this.nameRemap.get(conn.getId()));
                }

                if (!this.idRemap.isEmpty()) {
                    this.pendingPairs.forEach((Consumer<Pair>) (pair) -> {
                        if (this.idRemap.containsValue(((ContainerNode) pair.getFirst()).getKey()) && ((ContainerNode) pair.getSecond()).getKey().equals(conn.getIdString())) {
                            if (conn.isFolder()) {
                                List children = manager.getStore().getChildConnections(conn, false);
                                (new ArrayList(children)).stream().filter(Predicate.not(Connection2::isFolder)).toList().forEach((e) -> {
                                    groupToChildMap.put(e, UUID.fromString(((ContainerNode) pair.getFirst()).getKey()));
                                });
                                (new ArrayList<Connection2>(children)).stream().filter(Connection2::isFolder).toList().forEach((e) -> {
                                    groupToChildMap.put(e, UUID.fromString(((ContainerNode) pair.getFirst()).getKey()));
                                });
                                deleteFolders.add(conn);
                            } else {
                                serverGroupMap.put(UUID.fromString(((ContainerNode) pair.getSecond()).getKey()), UUID.fromString(((ContainerNode) pair.getFirst()).getKey()));
                            }
                        }

                    });
                }

            });
            // Merged children keep their mapping to the existing folder; every other dragged
            // connection goes to toId, and merged folders themselves are not moved.
            Map moveMap = new HashMap(groupToChildMap);
            connections.forEach((Consumer<Connection2>) (conn) -> {
                moveMap.putIfAbsent(conn, toId);
            });
            deleteFolders.forEach((Consumer<Connection2>) moveMap::remove);
            // Open items of the replaced connections must close first; if the manager reports they
            // could not close, nothing is moved.
            if (manager.closeOpenItems(serverTarget, AppWindow.getShell())) {
                Map toMove = new HashMap();
                (new HashMap(moveMap)).forEach((x, targetId) -> {
                    if (Objects.equals(toId, targetId)) {
                        toMove.put(x, toId);
                    } else {
                        toMove.put(x, targetId);
                    }

                });
                SelectionState provider = this.getContentProvider();
                AtomicBoolean success = new AtomicBoolean(false);
                Collection moved;
                if (!toMove.isEmpty()) {
                    // The manager reports the outcome through the success callback, so if toMove
                    // is empty success stays false and the drop returns false.
                    moved = manager.saveConnections(toId, toMove, (Consumer<Boolean>) success::set, serverGroupMap, this.isCopyOperation(), provider);
                    this.placeNodes(parent, target, (Collection) ((Collection<Resource2>) moved).stream().map(Resource2::toResource).collect(Collectors.toList()), location, resourceType);
                }

                if (!success.get()) {
                    return false;
                } else {
                    // Replaced plain connections are always deleted after a successful save, and
                    // merged source folders only on a move, so a copy keeps its source folder.
                    List toDelete = new ArrayList(serverTarget.stream().filter(Predicate.not(Connection2::isFolder)).toList());
                    if (!this.isCopyOperation()) {
                        toDelete.addAll(deleteFolders);
                    }

                    manager.deleteItemsFromStore(toDelete);
                    if (provider != null) {
                        // Selection and expansion are reapplied through idRemap, because an item
                        // that replaced an existing one now carries the existing item's id.
                        provider.applyUuids(selected.stream().map((id) -> {
                            return (String) this.idRemap.getOrDefault(id.toString(), id.toString());
                        }).map((Function<String, UUID>) UUID::fromString).toList());
                        expandRestorer.accept(new HashSet(provider.resolveIds(expanded.stream().map((id) -> {
                            return (String) this.idRemap.getOrDefault(id, id);
                        }).toList())));
                    }

                    return true;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Mongo connections use ConnectionManager2's store and the MONGODB_CONNECTION type for
     * position lookup.
     */
    private boolean moveMongoNodes(TreeNode parent, UUID parentId, List selected, DropPosition location) {
        return this.moveNodes(parent, parentId, selected, location, ConnectionManager2.getInstance(), ResourceType.MONGODB_CONNECTION);
    }

    /**
     * SQL connections use SqlConnectionManager's store and the SQL_CONNECTION type.
     */
    private boolean moveSqlNodes(TreeNode parent, UUID parentId, List selected, DropPosition location) {
        return this.moveNodes(parent, parentId, selected, location, SqlConnectionManager.getInstance(), ResourceType.SQL_CONNECTION);
    }

    /**
     * The connections root stands for its owning folder node's connection, so the move goes into
     * that connection's id.
     */
    private boolean moveDbNode(ConnectionsRoot parent, List selected, DropPosition location) {
        FolderNode dataView = parent.findOwner();
        Connection4 connection = (Connection4) ConnectionManager2.getInstance().getStore().resolveResource(dataView);
        return this.moveMongoNodes(dataView, connection.getId(), selected, location);
    }

    private boolean moveSqlDbNode(SqlFolderNode parent, List selected, DropPosition location) {
        FolderNode dataView = parent.findOwner();
        SqlConnection sqlConnection = (SqlConnection) SqlConnectionManager.getInstance().getStore().resolveResource(dataView);
        return this.moveSqlNodes(dataView, sqlConnection.getId(), selected, location);
    }

    private boolean moveViewNode(QueryFolder parent, List selected, DropPosition location) {
        return this.moveSelected(parent, TreeDndSupport.resolveSource(parent.findOwner()).getRootResource(), selected, location);
    }

    private boolean moveNode(TaskFolderNode parent, List selected, DropPosition location) {
        return false;
    }

    /**
     * Dragged tasks are merged into the destination folder's existing order with reorderItems, and
     * then each task takes its index in that order, either repositioned in place or moved in from
     * another folder.
     */
    private boolean moveScheduleNode(QueryNode parent, List selected, DropPosition location) {
        TaskManager tsk = TaskManager.getInstance();
        Task base = parent.getItem();
        // For a task dropped beside another task this is the neighbour's parent; a read-only base
        // gives null.
        UUID to = this.computeTargetId(base.toResource(), location);
        List items = (List) tsk.getTasks().stream().filter((t) -> {
            return selected.contains(t.getId());
        }).map(Resource2::toResource).collect(Collectors.toList());
        List existing = (List) tsk.getTasksInFolder(to).stream().map(Resource2::toResource).collect(Collectors.toList());
        this.reorderItems(existing, items, base.toResource(), location, (Consumer<List>) (ordered) -> {
            AtomicInteger i = new AtomicInteger(0);
            ordered.forEach((Consumer<ShareItem>) (res) -> {
                Task t = (Task) res.getResource();

                try {
                    // An exception from one task is caught, and the loop goes on to the next task
                    // with the index already advanced.
                    if (Objects.equals(t.getParentId(), to)) {
                        tsk.repositionTask(t, i.getAndIncrement());
                    } else {
                        tsk.moveTask(to, t, i.getAndIncrement());
                    }
                } catch (Exception e) {
                }

            });
        });
        IContentProvider contentProvider = this.editor.treeViewer.getContentProvider();
        if (contentProvider instanceof ConnectionTreeProvider) {
            ConnectionTreeProvider treeProvider = (ConnectionTreeProvider) contentProvider;
            // Only the owner's task node is refreshed; performDrop's finally refreshes the whole
            // viewer afterwards. The method reports success regardless of individual task
            // failures.
            treeProvider.refreshTaskNode(parent.findOwner());
        }

        return true;
    }

    /**
     * Bookmark counterpart of moveNodes, working on ResourceRegistry items instead of a connection
     * manager store.
     */
    private boolean moveSelected(TreeNode parent, ShareableResource state, List selected, DropPosition location) {
        List items = this.resolveNodes(selected);
        UUID toId = this.computeTargetId(state, location);
        TreeNode node;
        if (Objects.equals(state.getMetadataUuid(), toId)) {
            node = parent;
        } else {
            node = parent.getParentNode();
        }

        // Unlike moveNodes, this scan runs on every call and only ever sets the flag to true.
        node.getChildNodes().forEach((c) -> {
            if (c instanceof RepositoryNode) {
                RepositoryNode node0 = (RepositoryNode) c;
                if (selected.contains(UUID.fromString(node0.getKey()))) {
                    this.hasSelectedChild = true;
                }
            }

        });
        Set expanded = new HashSet();
        Consumer expandRestorer = (Consumer<Set>) (f) -> {
        };
        BookmarkTreeContentProvider provider = null;
        IContentProvider content = this.editor.treeViewer.getContentProvider();
        if (content instanceof BookmarkTreeContentProvider) {
            BookmarkTreeContentProvider btree = (BookmarkTreeContentProvider) content;
            provider = btree;
            expanded = new HashSet(btree.getExpandedIds());
            expandRestorer = (Consumer<Set>) (f) -> {
                this.editor.treeViewer.getTree().setRedraw(false);
                btree.expandByIds(f);
                this.editor.treeViewer.getTree().setRedraw(true);
            };
        }

        boolean placed;
        if (this.hasSelectedChild && !this.isCopyOperation()) {
            placed = this.placeNodes(parent, state, items, location, ResourceType.BOOKMARK);
            expandRestorer.accept(expanded);
            return placed;
        } else {
            // findAnywhere is used here, whereas resolveNodes above uses findResource; ids found
            // by neither are dropped silently.
            List serverTarget = this.resolveElements(selected);
            Map groupToChildMap = new HashMap();
            List deleteFolders = new ArrayList();
            Map serverGroupMap = new HashMap();
            serverTarget.forEach((Consumer<HistoryItem>) (conn) -> {
                if (this.nameRemap.containsKey(conn.getId()) && conn.isEditable()) {
                    conn.setName((String) this.nameRemap.get(conn.getId()));
                }

                if (!this.idRemap.isEmpty()) {
                    this.pendingPairs.forEach((Consumer<Pair>) (pair) -> {
                        if (this.idRemap.containsValue(((ContainerNode) pair.getFirst()).getKey()) && ((ContainerNode) pair.getSecond()).getKey().equals(conn.getIdString())) {
                            // A dragged folder paired with an existing one merges: all stores
                            // under it and its direct children are sent to the existing folder,
                            // and the dragged folder is queued so it is not moved itself.
                            if (conn.isFolder()) {
                                List descendants = ResourceRegistry.listAllStores((FolderItem) conn);
                                descendants.forEach((x) -> {
                                    groupToChildMap.put(x, UUID.fromString(((ContainerNode) pair.getFirst()).getKey()));
                                });
                                List children = ResourceRegistry.primary.listChildren(conn.getId());
                                children.forEach((e) -> {
                                    groupToChildMap.put(e, UUID.fromString(((ContainerNode) pair.getFirst()).getKey()));
                                });
                                deleteFolders.add(conn);
                            } else {
                                serverGroupMap.put(UUID.fromString(((ContainerNode) pair.getSecond()).getKey()), UUID.fromString(((ContainerNode) pair.getFirst()).getKey()));
                            }
                        }

                    });
                }

            });
            Map moveMap = new HashMap(groupToChildMap);
            serverTarget.forEach((Consumer<HistoryItem>) (item) -> {
                moveMap.putIfAbsent(item, toId);
            });
            deleteFolders.forEach((Consumer<HistoryItem>) moveMap::remove);
            // Starts true, so success only turns false if copyAllMapped clears it.
            AtomicBoolean success = new AtomicBoolean(true);
            Collection moved0 = this.applyMoves(moveMap, toId, parent, serverGroupMap, this.isCopyOperation(), success, selected);
            if (!success.get()) {
                return false;
            } else {
                this.placeNodes(parent, state, moved0, location, ResourceType.BOOKMARK);
                // Replaced items that are not locked are saved, along with merged source folders
                // when moving.
                List toSave = new ArrayList(this.resolveItems(this.idRemap.values()).stream().filter(Predicate.not(ShareableResource::isLocked)).toList());
                if (!this.isCopyOperation()) {
                    toSave.addAll(((List<Resource2>) deleteFolders).stream().map(Resource2::toResource).toList());
                }

                ResourceRegistry.saveAll(toSave);
                if (provider != null) {
                    provider.applyUuids(selected.stream().map((id) -> {
                        return (String) this.idRemap.getOrDefault(id.toString(), id.toString());
                    }).map((Function<String, UUID>) UUID::fromString).toList());
                    expandRestorer.accept(new HashSet(provider.resolveIds(expanded.stream().map((id) -> {
                        return (String) this.idRemap.getOrDefault(id, id);
                    }).toList())));
                }

                return true;
            }
        }
    }

    private List resolveItems(Collection ids) {
        return this.resolveNodes(ids.stream().map((Function<String, UUID>) UUID::fromString).toList());
    }

    private List resolveNodes(Collection<UUID> ids) {
        return ids.stream().map(ResourceRegistry::findResource).filter(Objects::nonNull).toList();
    }

    private List resolveElements(Collection<UUID> ids) {
        return ids.stream().map(ResourceRegistry::findAnywhere).filter(Objects::nonNull).toList();
    }

    /**
     * Returns the id of the parent the dropped items go into, or null if the item does not accept drops.
     */
    private UUID computeTargetId(ShareableResource item, DropPosition position) {
        // Examples: an item with no owner yields its own id, so items go inside it. An unlocked
        // item with owner F yields F for every position, so items become its siblings. A locked
        // item yields F for BEFORE or AFTER and its own id for ON or AS_FIRST_CHILD.
        UUID targetId = null;
        if (item.isReadOnly()) {
            return null;
        } else {
            if (item.getOwnerUuid() == null) {
                targetId = item.getMetadataUuid();
            } else if (item.isLocked()) {
                if (position == DropPosition.BEFORE || position == DropPosition.AFTER) {
                    targetId = item.getOwnerUuid();
                } else {
                    targetId = item.getMetadataUuid();
                }
            } else {
                targetId = item.getOwnerUuid();
            }

            return targetId;
        }
    }

    /**
     * items maps each HistoryItem to its destination folder id. Selection updates run before and
     * during the copy so that old and new ids stay matched through mergeSelection.
     */
    private Collection applyMoves(Map items, UUID parentId, TreeNode parentNode, Map serverGroupMap, boolean copyOperation, AtomicBoolean success, List selected) {
        SelectionState selection = this.getContentProvider();
        if (selection != null) {
            selection.clearSelection();
            selection.removeSelection(items.keySet().stream().map((id) -> {
                return ((HistoryItem) id).getId().toString();
            }).toList());
        }

        // The shared item of a SharedFolderNode root is passed on when the destination lies under
        // one, otherwise null.
        SharedItem sharedItem = this.isResourceBacked(parentNode) ? ((SharedFolderNode) parentNode.getRootNode()).getSharedItem() : null;
        // The common parent id is passed only when no ids were replaced; with replacements each
        // entry's own mapped id has to be used.
        ResourceRegistry.copyAllMapped(items, this.idRemap.isEmpty() ? parentId : null, sharedItem, (BiConsumer<Pair<HistoryItem, Boolean>, Pair<HistoryItem, Boolean>>) (oldPair, newPair) -> {
            if (selection != null) {
                selection.mergeSelection(oldPair, newPair);
            }

        }, serverGroupMap, copyOperation, success);
        this.editor.applyDrop(selection, copyOperation, selected);
        // Without a SelectionState provider the result is the original items as resources;
        // otherwise it is whatever the provider now has selected, looked up by name.
        return selection == null ? (Set) ((Set<Resource2>) items.keySet()).stream().map(Resource2::toResource).collect(Collectors.toSet()) : this.collectItems(selection);
    }

    private List collectItems(SelectionState selection) {
        return (List) ((Collection<String>) selection.getSelectedNames()).stream().map(ResourceRegistry::findByString).filter(Objects::nonNull).toList();
    }

    private SelectionState getContentProvider() {
        IContentProvider provider = this.editor.treeViewer.getContentProvider();
        SelectionState btreeProvider;
        if (provider instanceof SelectionState) {
            btreeProvider = (SelectionState) provider;
        } else {
            btreeProvider = null;
        }

        return btreeProvider;
    }

    private boolean isResourceBacked(TreeNode node) {
        return node.getRootNode() instanceof SharedFolderNode;
    }

    /**
     * The loop stops at the first popped element that is not a TreeNode.
     */
    private Set collectLinkedSet(List items) {
        Set linked = new HashSet();
        Stack stack = new Stack();
        stack.addAll(items);

        while (!stack.isEmpty()) {
            Object item = stack.pop();
            if (!(item instanceof TreeNode)) {
                break;
            }

            TreeNode node = (TreeNode) item;
            linked.addAll(this.collectAncestors(node, items, new HashSet()));
        }

        return linked;
    }

    /**
     * Walks up from node and adds each node on the way whose direct parent is in items, stopping
     * at a FolderNode or the root. Example: with G and its grandchild X selected and M between
     * them, walking from X adds M.
     */
    private Set collectAncestors(TreeNode node, List items, Set acc) {
        if (node == null) {
            return acc;
        } else if (node instanceof FolderNode) {
            FolderNode folder = (FolderNode) node;
            return acc;
        } else {
            TreeNode parentNode = node.getParentNode();
            if (parentNode == null) {
                return acc;
            } else {
                if (items.contains(parentNode)) {
                    acc.add(node);
                }

                return this.collectAncestors(parentNode, items, acc);
            }
        }
    }

    /**
     * Rebuilds the destination's sibling order and stores it in ResourcePositionCache; the return
     * value only reports whether the target accepts drops.
     */
    private boolean placeNodes(TreeNode parent, ShareableResource state, Collection items, DropPosition location, ResourceType resourceType) {
        UUID toId = this.computeTargetId(state, location);
        TreeNode target;
        if (Objects.equals(state.getMetadataUuid(), toId)) {
            target = parent;
        } else {
            target = parent.getParentNode();
        }

        ArrayList existing = new ArrayList();
        // A FolderNode holds typed child nodes, so siblings are read from its child node for the
        // given resource type.
        if (target instanceof FolderNode) {
            FolderNode folder = (FolderNode) target;
            target = folder.nodeFor(resourceType);
        }

        if (target != null) {
            target.getChildNodes().forEach((c) -> {
                if (c instanceof ContainerNode) {
                    ContainerNode node0 = (ContainerNode) c;
                    existing.add(node0.getResource());
                }

            });
        }

        this.reorderItems(existing, items, state, location, (Consumer<List>) (list) -> ResourcePositionCache.INSTANCE.setResourcesPositionOnTree((List<ShareableResource>) list));
        return toId != null;
    }

    private void reorderItems(List existing, Collection items, ShareItem state, DropPosition location, Consumer consumer) {
        // Items are inserted at the index of state, one later for AFTER, clamped to 0. For
        // example, existing [A,B,C], items [C], state A with AFTER gives [A,C,B]. If state is
        // absent or was itself among the items, indexOf gives -1 and the items go first.
        existing.removeAll(items);
        existing.addAll(Math.max(location == DropPosition.AFTER ? existing.indexOf(state) + 1 : existing.indexOf(state), 0), items);
        consumer.accept(existing);
    }

    /**
     * True when node or any of its ancestors is a ContainerNode with the given key, which is how a
     * drop into a dragged node's own subtree is detected.
     */
    private boolean containsId(TreeNode node, String item) {
        if (node == null) {
            return false;
        } else if (node instanceof ContainerNode) {
            ContainerNode dNode = (ContainerNode) node;
            if (dNode.getKey().equals(item)) {
                return true;
            }
        }

        return this.containsId(node.getParentNode(), item);
    }

    /**
     * Returns the first child of block that is not item itself but matches it on display, or null;
     * block must not be null.
     */
    private TreeNode findChildAccepting(TreeNode block, TreeNode item) {
        Iterator children = ((Collection<TreeNode>) block.getChildNodes()).iterator();

        TreeNode child;
        do {
            if (!children.hasNext()) {
                return null;
            }

            child = (TreeNode) children.next();
        } while (Objects.equals(child, item) || !child.matchesDisplay(item));

        return child;
    }
}
