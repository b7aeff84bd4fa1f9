/*
 * Remembers which nodes of a connection tree were expanded in each tab and reapplies that
 * expansion to a JFace TreeViewer. The state lives in static maps that every instance shares. Each
 * maps a tab name to an insertion-ordered map from a top node to the set of expanded nodes under
 * it, with local and shared folders kept apart. The settings file is read once, when the first
 * instance is built; saved node keys become live nodes again by walking each top node's
 * descendants, and every later change rewrites the whole file for all tabs. Shared folders that
 * were absent at load time stay pending until onItemChanged sees them, and are then merged into
 * the shared state.
 */
package t3.eldanex.gui.actions;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

import app.connections.tree.ConnectionTreeProvider;
import app.connections.tree.ContainerElement;
import app.connections.tree.ContainerNode;
import app.connections.tree.FolderNode;
import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.TreeNode;
import app.connections.tree.SharedFolderNode;
import app.utils.AppPaths;
import app.utils.FeatureFlags;
import app.utils.JsonFileStore;
import t3.utils.widgets.SwtUtils;

public abstract class ExpandedNodeStore {

    /**
     * Written under VERSION_KEY on every save; loading does not read it back.
     */
    private static final int FILE_VERSION = 2;
    private static final String VERSION_KEY = "VERSION";
    private static final String EXPANDED_NODES_KEY = "EXPANDED_NODES";
    private static final String EXPANDED_NODES_SHARED_KEY = "EXPANDED_NODES_SHARED";
    private static final String FILE_NAME = "query-manager.settings";
    /**
     * Caps the number of top-node keys in one tab map, not the number of nodes under them; see
     * addExpandedChild.
     */
    private static final int MAX_ENTRIES = 100; 
    /**
     * Serialized key for a LocalResourcesFolder top node; on load it maps back to the first
     * top-level item.
     */
    private static final String LOCAL_ID = "local0";
    
    private final TreeViewer viewer;
    
    /*
     * All nodes include references to the top node (root)
     */
    private static Map localState = new HashMap<>();
    /**
     * Same shape as localState: tab name to a LinkedHashMap from a shared top node to the
     * LinkedHashSet of its expanded nodes. Per-tab entries are replaced in place by loadShared and
     * mergeSharedItem.
     */
    private static final Map sharedState = new HashMap<>();

    /**
     * Tab name to a map from a shared item's hex id to the saved node keys that could not be
     * resolved, because no matching SharedFolderNode was among the items at load; onItemChanged
     * consumes these entries.
     */
    private static Map pendingShared = new HashMap<>();
    
    /**
     * Guards loadSettings so the file is read once for the whole class, using the items passed to
     * the first constructor.
     */
    private static boolean loaded = false;
    /**
     * Set by loadShared when some tab still has unresolved shared folders, and cleared by
     * onItemChanged once nothing is pending; hasSharedExpansion reads it together with
     * hasExpansion.
     */
    private static boolean hasShared = false;
    private static boolean hasExpansion = false;
    
    /**
     * The same map object as localState.get(tabName), so edits made here are what saveSettings
     * serializes.
     */
    private final LinkedHashMap expandedLocal;
    /**
     * Not final, because mergeSharedItem rebinds it when it replaces this tab's entry in
     * sharedState.
     */
    private LinkedHashMap expandedShared;
    private final String tabName;
    
    protected final BiConsumer itemCallback;
    
    /**
     * The static load must run before the lookups below so that a restored tab map is picked up.
     * Putting the maps back registers newly created ones, so later saves include this tab.
     * initStore is called last and from inside this constructor, so it runs before any subclass
     * field initializer or constructor body.
     */
    public ExpandedNodeStore(TreeViewer viewer, List items, String tabName) {        
        this.viewer = viewer;
        loadSettings(items);
        this.tabName = tabName;
        this.expandedLocal = (LinkedHashMap) localState.getOrDefault(tabName, new LinkedHashMap<>());
        this.expandedShared = (LinkedHashMap) sharedState.getOrDefault(tabName, new LinkedHashMap<>());
        localState.put(tabName, expandedLocal);
        sharedState.put(tabName, expandedShared);
        // Exposes the abstract onItemEvent as a callback that subclasses can hand out.
        this.itemCallback = (BiConsumer<SharedFolderNode, String>) this::onItemEvent;
        initStore();
    }

    /**
     * Rebuilds only the local map from what the viewer currently shows expanded. Each node goes
     * through addExpanded, so top-level nodes land in the local map and the rest in the shared
     * map, which is not cleared first. The file is rewritten once per node.
     */
    public void captureExpanded(TreeViewer viewer) {
        if (viewer == null) {
            return;
        }
        expandedLocal.clear();
        Arrays.stream(viewer.getExpandedElements()).forEach(item -> {
            if (item instanceof TreeNode tn) {
                this.addExpanded(tn);
            }
        });
    }

    public static boolean hasSharedExpansion() {
        // True once no shared folder is still pending and some restored expansion exists.
        return hasShared == false && hasExpansion;
    }
    
    /**
     * When the map already holds MAX_ENTRIES top keys, the first key in insertion order is evicted
     * before adding, even when top is already a key. For example, with 100 tops, adding under any
     * top drops the oldest top and its whole set. The set is created on first use, and
     * LinkedHashSet ignores duplicates.
     */
    private void addExpandedChild(LinkedHashMap map, TreeNode top, TreeNode child) {
        if (map.size() >= MAX_ENTRIES) {
            Iterator it = map.entrySet().iterator();
            it.next();
            it.remove();
        }
        
        map.computeIfAbsent(top, k -> new LinkedHashSet<>());
        LinkedHashSet nodes = (LinkedHashSet) map.get(top);
        nodes.add(child);
    }

    private void recordExpansion(TreeNode rootNode, TreeNode node, boolean local) {
        // A root node that has a parent is not recorded; a parentless root is recorded as its own
        // child.
        if (rootNode == node && node.getParentNode() != null) {
            return;
        }
        if (local) {
            addExpandedChild(expandedLocal, rootNode, node);
        } else {
            if (FeatureFlags.TEAM_SHARING.isEnabled()) {
                addExpandedChild(expandedShared, rootNode, node);
            }
        }
        saveSettings();
    }
    
    public void removeExpanded(TreeNode node) {
        if (node == null) {
            return;
        }
        // Routing mirrors recordExpansion: top-level nodes go to the local map and the others to
        // the shared map. A top-level node whose root has no local entry falls through to the
        // shared check.
        TreeNode parent = node.getRootNode();
        if (node.isTopLevel() && expandedLocal.containsKey(parent)) {
            LinkedHashSet nodes = (LinkedHashSet) expandedLocal.get(parent);
            nodes.remove(node);    
        } else if (expandedShared.containsKey(parent)) {
            LinkedHashSet nodes = (LinkedHashSet) expandedShared.get(parent);
            nodes.remove(node);
        }
        saveSettings();
    }

    public void addExpanded(TreeNode node) {
        if (node == null) {
            return;
        }
        TreeNode root = node.getRootNode();
        recordExpansion(root, node, node.isTopLevel());
    }
    
    /**
     * Expanding records the node. Collapsing a FolderNode drops its root's whole entry, while
     * collapsing any other node removes just that node. In both cases the same flag is then
     * applied recursively to each child that has children of its own, so leaf children are
     * skipped.
     */
    public void setExpanded(TreeNode node, boolean expanded) {
        if (node == null) {
            return;
        }
        TreeNode root = node.getRootNode();
        if (expanded) {
            recordExpansion(root, node, node.isTopLevel());
        } else {
            if (node.isTopLevel() == false) {
                if (expandedShared.containsKey(root)) {
                    if (node instanceof FolderNode) {
                        this.expandedShared.remove(root);
                    } else {
                        LinkedHashSet nodes = (LinkedHashSet) expandedShared.get(root);
                        nodes.remove(node);
                    }
                }
            } else {
                if (expandedLocal.containsKey(root)) {
                    if (node instanceof FolderNode) {
                        this.expandedLocal.remove(root);
                    } else {
                        LinkedHashSet nodes = (LinkedHashSet) expandedLocal.get(root);
                        nodes.remove(node);
                    }
                }
            }
            // Only the collapse path saves here; the expand path saves inside recordExpansion.
            saveSettings();
        }
        ((Collection<TreeNode>) node.getChildNodes()).forEach(child -> {
            if (child.getChildNodes().isEmpty() == false) {
                setExpanded(child, expanded);
            }
        });
    }
    
    public void restoreExpansion(TreeViewer viewer) {
        if (viewer == null) {
            return;
        }
        // Redraw is suspended while many nodes are expanded, and the finally block restores it
        // even if expansion throws.
        viewer.getTree().setRedraw(false);
        try {
            restoreLocal(viewer);
            restoreShared(viewer);
        } finally {
            viewer.getTree().setRedraw(true);
        }
    }
    
    public void restoreLocal(TreeViewer viewer) {
        if (viewer == null) {
            return;
        }
        if (this.expandedLocal.isEmpty() == false) {
            applyExpansion(viewer, this.expandedLocal);                
        }
    }
    
    public void restoreShared(TreeViewer viewer) {
        if (viewer == null) {
            return;
        }
        // Shared state is applied only while team sharing is on, and restoreExpansion applies it
        // after the local state.
        if (FeatureFlags.TEAM_SHARING.isEnabled() && this.expandedShared.isEmpty() == false) {
            applyExpansion(viewer, this.expandedShared);
        }        
    } 
    
    /**
     * Walks the top nodes in insertion order and expands each top before its recorded nodes. Each
     * expansion is handed to SwtUtils.runOnViewerControl separately, and null entries are skipped.
     */
    private void applyExpansion(TreeViewer viewer, LinkedHashMap nodeState) {
        nodeState.keySet().forEach(topNode -> {
            SwtUtils.runOnViewerControl(viewer, () -> viewer.setExpandedState(topNode, true));
            LinkedHashSet nodes = (LinkedHashSet) nodeState.get(topNode);
            if (nodes.isEmpty() == false) {
                nodes.forEach(targetNode -> {
                    if (targetNode == null) {
                        return;
                    }
                    SwtUtils.runOnViewerControl(viewer, () -> viewer.setExpandedState(targetNode, true));
                });
            }
        });
    }
    
    private static Map snapshotState(boolean isTeam) {
        if (isTeam) {
            return toSerializable(sharedState);
        } else {
            return toSerializable(localState);
        }
    }

    /**
     * Produces tab name to a map from a string id to a set of ContainerNode keys, which is the
     * form saved to the file. A LocalResourcesFolder top becomes LOCAL_ID, and a SharedFolderNode
     * becomes its shared item's hex id, only with team sharing on. Any other top is dropped, as
     * are entries that are not ContainerNodes. The key sets are plain sets, so their order is
     * lost. For example, {tabA: {localFolder: [n1, n2]}} becomes {tabA: {local0: {key1, key2}}}.
     */
    private static Map toSerializable(Map state) {
        Map mapState = new HashMap<>();
        state.forEach((tabName, value) -> {
            LinkedHashMap cmap = new LinkedHashMap<>();
            LinkedHashMap nodeMap = (LinkedHashMap) value;                        
            nodeMap.forEach((topNode, nodeSet) -> {
                Set itemSet = ((LinkedHashSet<?>) nodeSet).stream()
                    .filter(ContainerNode.class::isInstance)
                    .map(ContainerNode.class::cast)
                    .map(ContainerNode::getKey).collect(Collectors.toSet());
                if (topNode instanceof LocalResourcesFolder) {
                    cmap.put(LOCAL_ID, itemSet);
                } else {
                    if (FeatureFlags.TEAM_SHARING.isEnabled()) {
                        if (topNode instanceof SharedFolderNode vr) {
                            cmap.put(vr.getSharedItem().getId().toHexString(), itemSet);
                        }
                    }
                }
            });
            mapState.put(tabName, cmap);            
        });        
        return mapState;
    }
    
    /**
     * Rebuilds sharedState from the saved ids and keys. Each id is matched to a SharedFolderNode
     * among items by hex id, and an unmatched id keeps its raw key set in pendingShared for
     * onItemChanged. For a match, the descendants are searched depth first, and each selectable
     * ContainerNode with a resource whose key was saved is added under the top. pendingShared is
     * reset first, even when sharing is off.
     */
    private static void loadShared(Map serializableState, List items) {       
        pendingShared = new HashMap<>();
        if (FeatureFlags.TEAM_SHARING.isEnabled() == false || 
            serializableState == null || serializableState.isEmpty()) {
            return;
        }
        
        serializableState.forEach((tabName, map) -> {
            LinkedHashMap pending = new LinkedHashMap<>();
            LinkedHashMap state = new LinkedHashMap<>();
            LinkedHashMap nodeMap = (LinkedHashMap) map;
            if (nodeMap == null || nodeMap.isEmpty()) {
                return;
            }
            nodeMap.keySet().forEach(key -> {
                TreeNode top = (TreeNode) items.stream().filter(topNode -> {
                    if (topNode instanceof SharedFolderNode vr && 
                        vr.getSharedItem().getId().toHexString().equals(key)) {                        
                        return true;
                    }
                    return false;
                }).findFirst().orElse(null);
                if (top == null) {
                    pending.computeIfAbsent(key, k -> nodeMap.get(k));
                    return;
                }                
                var nodeCollection = (Set) nodeMap.get(key);
                state.computeIfAbsent(top, k -> new LinkedHashSet<>());
                Stack children = collectChildren(top);

                // parent never changes, so every match is grouped directly under the top node, not
                // under its own parent.
                TreeNode parent = top;
                TreeNode node;
                while (children.isEmpty() == false) {
                    node = (TreeNode) children.pop();
                    // A node that throws is logged and its children are not queued, while the rest
                    // of the walk continues.
                    try {
                        if (node instanceof ContainerNode cn &&
                            node.isSelectable() &&
                            cn.getResource() != null) {
                            if (nodeCollection.contains(cn.getKey())) {
                                LinkedHashSet nodes = (LinkedHashSet) state.get(parent);
                                nodes.add(cn);
                            }
                        }
                        if (node.getChildNodes().isEmpty() == false) {
                            children.addAll(Arrays.stream(node.getChildNodes().toArray())
                                .filter(ContainerNode.class::isInstance)
                                .map(ContainerNode.class::cast).toList());
                        }
                    } catch(Exception e) {
                        Logger.error(e);
                    }
                }
            });
            
            pendingShared.put(tabName, pending);
            sharedState.put(tabName, state);
            
            // These flags only ever turn on here; onItemChanged is what turns hasShared off again.
            if (pending.isEmpty() == false) {
                hasShared = true;    
            }
            if (state.isEmpty() == false) {
                hasExpansion = true;
            }
            
        });
    }

    /**
     * Only the LOCAL_ID key is resolved, to the first top-level entry of items, and any other key
     * is ignored. Matching then walks the descendants as loadShared does, but without catching
     * exceptions. localState is replaced wholesale, so this must run before any instance takes its
     * map.
     */
    private static void loadLocal(Map serializableState, List items) {
        localState = new HashMap<>();
        if (serializableState == null || serializableState.isEmpty()) {
            return;
        }
        serializableState.forEach((tabName, map) -> {
            LinkedHashMap cmap = new LinkedHashMap<>();
            LinkedHashMap nodeMap = (LinkedHashMap) map;
            if (nodeMap == null || nodeMap.isEmpty()) {
                return;
            }
            nodeMap.keySet().forEach(key -> {
                TreeNode top = null; 
                if (key.equals(LOCAL_ID)) {
                    top = (TreeNode) items.stream().filter(node -> ((TreeNode) node).isTopLevel()).findFirst().orElse(null);                    
                }
               
                if (top == null) {
                    return; 
                }
                var nodeCollection = (Set) nodeMap.get(key);
                cmap.computeIfAbsent(top, k -> new LinkedHashSet<>());
                Stack children = collectChildren(top);

                TreeNode parent = top;
                TreeNode node;
                while (children.isEmpty() == false) {
                    node = (TreeNode) children.pop();     
                    if (node instanceof ContainerNode cn && 
                        node.isSelectable() &&
                        cn.getResource() != null) {
                        if (nodeCollection.contains(cn.getKey())) {
                            LinkedHashSet nodes = (LinkedHashSet) cmap.get(parent);
                            nodes.add(node);
                        }
                    }
                    if (node.getChildNodes().isEmpty() == false) {
                        children.addAll(Arrays.stream(node.getChildNodes().toArray())
                            .filter(ContainerNode.class::isInstance)
                            .map(ContainerNode.class::cast).toList());
                    }
                }  
            });
            localState.put(tabName, cmap);
            
        });
    }
    
    /**
     * Returns the root nodes of the viewer's ConnectionTreeProvider, or an empty list when there
     * is no viewer or it uses another provider. onItemChanged uses it to check that the item is
     * shown in this tree.
     */
    private List getTreeItems() {
    	if (this.viewer != null && this.viewer.getContentProvider() instanceof ConnectionTreeProvider tp) {
    		return tp.getRootNodes();
        }
    	return Collections.emptyList();
    	
    }

    public abstract void onItemEvent(SharedFolderNode item, String key);
    
    /**
     * Called once, at the end of the constructor.
     */
    public abstract void initStore();
    
    /**
     * Seeds the depth-first walk with a FolderNode's direct children. If the folder has a
     * connection element, its children are used; otherwise the children of its Mongo, SQL and
     * bookmark nodes are pushed in that order, so bookmark children are popped first. Any other
     * node yields an empty stack, so nothing under it is matched.
     */
    private static Stack collectChildren(TreeNode parent) {
        Stack stack = new Stack<>();
        if (parent instanceof FolderNode fn) {
            ContainerElement ce = fn.getConnectionNode();
            if (ce == null) {
                stack.addAll(fn.getMongoNode().getChildNodes());
                stack.addAll(fn.getSqlNode().getChildNodes());
                stack.addAll(fn.getBookmarkNode().getChildNodes());
            } else {
                stack.addAll(ce.getChildNodes());
            }
        }
        return stack;
    }

    /**
     * Resolves one saved node key of a pending shared folder once that folder's item is available.
     * With nothing pending, the flags report a completed restore. A pending tab is searched only
     * if its ids include the item's hex id and the item is one of this viewer's root nodes. The
     * item's descendants are then searched for the ContainerNode whose key equals key, the key is
     * removed from the saved set whether or not it was found, and any hit is merged into
     * sharedState. For example, pending {tabA: {id1: {k1, k2}}} with key k1 leaves {k2} pending
     * and adds the k1 node under the item in tabA.
     */
    public void onItemChanged(SharedFolderNode item, String key) {
        if(pendingShared == null || pendingShared.isEmpty()) {
            hasShared = false;
            hasExpansion = true;
            return;
        }
        // An empty pending entry for this tab is dropped, and if it was the last one, the restore
        // counts as done.
        if (pendingShared.containsKey(tabName)) {
            LinkedHashMap map = (LinkedHashMap) pendingShared.get(tabName);
            if (map.isEmpty()) {
                pendingShared.remove(tabName);
                if (pendingShared.isEmpty()) {
                    hasShared = false;
                    hasExpansion = true;
                    return;
                }
            }
        }
        
        Map newPending = new HashMap<>();
        // Inside this lambda, tabName is the pending tab and shadows the field.
        pendingShared.forEach((tabName, map) -> {
            LinkedHashMap pending = new LinkedHashMap<>();
            LinkedHashMap nodeMap = (LinkedHashMap) map;
            if (nodeMap == null || nodeMap.isEmpty()) {
                return;
            }
            Set set = nodeMap.keySet();
            SharedFolderNode match = null;
            String hexstr = item.getSharedItem().getId().toHexString();
            if (set.contains(hexstr) && getTreeItems().contains(item)) {
                match = item;
            }
            if (match == null) {
                return;
            }
            // An id whose keys have all been consumed is removed from the pending map, and the
            // item is not searched.
            if (((Set) nodeMap.get(hexstr)).isEmpty()) {
                nodeMap.keySet().removeIf(entryKey -> entryKey.equals(hexstr));
                return;
            }
            pending.computeIfAbsent(match, k -> new LinkedHashSet<>());
            Stack children = collectChildren(match);
            TreeNode node;
            TreeNode parent = match;
            while (children.isEmpty() == false) {
                node = (TreeNode) children.pop();     
                try {
                    if (node instanceof ContainerNode cn && 
                            node.isSelectable() &&
                            cn.getResource() != null) {
                            if (cn.getKey().equals(key)) {
                                LinkedHashSet nodes = (LinkedHashSet) pending.get(parent);
                                nodes.add(cn);
                            }
                        }
                    if (node.getChildNodes().isEmpty() == false) {
                        children.addAll(Arrays.stream(node.getChildNodes().toArray())
                            .filter(ContainerNode.class::isInstance)
                            .map(ContainerNode.class::cast).toList());
                    }
                } catch(Exception e) {
                    Logger.error(e);
                }
            }
            Set nodeSet = (Set) nodeMap.get(hexstr);
            nodeSet.removeIf(existingKey -> ((String) existingKey).equals(key));
            newPending.put(tabName, pending);
            if (pending.isEmpty() == false) {
                mergeSharedItem(pending, (String) tabName, item);
            }
        });
    }
    
    /**
     * Adds the nodes found for item to the target tab's set for it, creating the tab map and the
     * set as needed. When the target is this instance's tab, expandedShared is pointed at that map
     * so that restoreShared sees it. The file is then rewritten.
     */
    private void mergeSharedItem(LinkedHashMap pending, String key, SharedFolderNode item) {
        // Merges into the static map of the pending tab, which may not be the tab of this
        // instance.
        LinkedHashMap target = (LinkedHashMap) sharedState.getOrDefault(key, new LinkedHashMap<>());
        target.computeIfAbsent(item, k -> new LinkedHashSet<>());
        if (target.containsKey(item)) {
            ((LinkedHashSet) target.get(item)).addAll((Collection) pending.get(item));
        }
        sharedState.put(key, target);
        if (key.equals(this.tabName)) {
            this.expandedShared = target;
        }
        saveSettings();
    }
    
    public void clearCache() {
        // Clears the pending ids for every tab, since the map is static; later onItemChanged calls
        // then take the nothing-pending path.
        this.pendingShared.clear();
    }
    
    /**
     * loaded is set before reading, so a missing or unreadable file is not retried. Local state is
     * loaded only if EXPANDED_NODES_KEY is present, and shared state only if its own key is
     * present as well.
     */
    private static void loadSettings(List items) {
        if (loaded) {
            return;
        }
        loaded = true;
        Map map = JsonFileStore.getInstance().load(settingsPath());
        if (map == null || map.containsKey(EXPANDED_NODES_KEY) == false) {
            return;
        }
        loadLocal((Map) map.get(EXPANDED_NODES_KEY), items);
        if (map.containsKey(EXPANDED_NODES_SHARED_KEY) == false) {
            return;
        }
        loadShared((Map) map.get(EXPANDED_NODES_SHARED_KEY), items);
        
    }
    
    /**
     * Each call rewrites the whole file from the current static state of all tabs; the shared
     * section is left out while team sharing is off.
     */
    private static void saveSettings() {
        Map export = new HashMap<>();
        export.put(VERSION_KEY, FILE_VERSION);
        export.put(EXPANDED_NODES_KEY, snapshotState(false));
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            export.put(EXPANDED_NODES_SHARED_KEY, snapshotState(true));   
        }
        JsonFileStore.getInstance().save(settingsPath(), export);
    }
    
    private static Path settingsPath() {
        return AppPaths.getAppRoamingFile(FILE_NAME);
    }
}
