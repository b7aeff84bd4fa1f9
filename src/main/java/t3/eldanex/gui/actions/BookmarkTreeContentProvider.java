package t3.eldanex.gui.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.aggregation.AggregationStageEntry;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import app.model.ResourceType;
import app.model.SpecificResourceType;
import app.sharing.invites.ShareItem;
import app.connections.tree.ContainerNode;
import app.connections.tree.FilteredTreeContentProvider;
import app.connections.tree.FolderNode;
import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.RepositoryNode;
import t3.utils.findquery.SavedQuery;
import t3.utils.history.TabType;
import t3.utils.widgets.SwtUtils;

/**
 * Bookmark tree that shows folders at the top level and, beneath them, only repository nodes that
 * fit the current tab context.
 */
public class BookmarkTreeContentProvider extends FilteredTreeContentProvider implements ITreeContentProvider {

    /**
     * Synchronized insertion-ordered set: callbacks run in the order they were added and a
     * duplicate is stored once.
     */
    protected final Set refreshCallbacks = Collections.synchronizedSet(new LinkedHashSet<>());
    private final boolean requireConnected;
    private final boolean filterEnabled;
    private Object context;
    /**
     * Ids of nodes kept in view through the next refresh of items, besides the refreshed ones.
     */
    private final Set<String> trackedIds = new LinkedHashSet<>();

    /**
     * Constructor
     *
     * @param tree             tree
     * @param requireConnected if set, only items with locked metadata are shown
     * @param filterEnabled    if set, only enabled folders are shown at the top level
     */
    public BookmarkTreeContentProvider(TreeViewer tree, boolean requireConnected, boolean filterEnabled) {
        // Content comes from the app window instance with the bookmark resource type.
        super(AppWindow.getInstance(), tree, ResourceType.BOOKMARK);
        this.requireConnected = requireConnected;
        this.filterEnabled = filterEnabled;
    }

    /**
     * Set the context under which files should be filtered in this content
     * provider.  The context is compared against TabType values.
     *
     * @param context the context.
     */
    public void setContext(Object context) {
        // Null, or any value that matches no case below, shows every bookmark type.
        this.context = context;
    }


    /**
     * Returns filtered list of top level elements.
     *
     * @param parent the parent
     * @return the folders shown at the top level
     */
    @Override
    public Object[] getElements(Object parent) {
        // only return sharing folders from the top list
        return Arrays.stream(super.getElements(parent))
                .filter(FolderNode.class::isInstance)
                .map(FolderNode.class::cast)
                .filter(folder -> !filterEnabled || folder.isEnabled())
                .toArray();
    }

    /**
     * Return the children of the given parent.
     */
    @Override
    public Object[] getChildren(Object parent) {
        // Children that are not repository nodes are always dropped.
        return filterVisibleNodes(super.getChildren(parent));
    }

    /**
     * Returns the root folder of the tree.
     *
     * @return the root of the tree
     */
    public LocalResourcesFolder getRoot() {
        return connectionNode;
    }

    /**
     * Returns the nodes among the given children that are visible in the
     * current context.
     *
     * @param allChildren node's children
     * @return the visible nodes.
     */
    private Object[] filterVisibleNodes(Object[] allChildren) {
        // keep only repository nodes that pass the visibility check
        return Arrays.stream(allChildren)
                .filter(RepositoryNode.class::isInstance)
                .map(RepositoryNode.class::cast)
                .filter(this::isVisible).toArray();
    }

    /**
     * Checks whether a node is visible in the current context.
     *
     * @param node a node to check
     * @return true if the node is visible
     */
    private boolean isVisible(RepositoryNode node) {
        // A node without a share item is always hidden.
        ShareItem item = node.getResource();
        if (item == null) {
            return false;
        }

        // always allow locked files
        if (item.getMetadata().isReadLock()) {
            // Locked items are shown in every context, before any type filter is applied.
            return true;
        }

        // if only locked files are allowed and this item is not locked, hide it.
        if (!item.getMetadata().isReadLock() && requireConnected) {
            // Once past the locked check the item is unlocked, so requireConnected alone decides
            // here.
            return false;
        }

        // otherwise, if we get here, we just have to apply some rules
        // based on the context

        SpecificResourceType metadataType = item.getMetadata().getSpecificType();

        // Both collection and export-query tabs show only query bookmarks; the comparison uses
        // Objects.equals, so a null context falls through to the final branch.
        if (Objects.equals(TabType.COLLECTION_TAB, context) || Objects.equals(TabType.EXPORT_QUERY_TAB, context)) {
            // return only query bookmark
            return SavedQuery.queryType().equals(metadataType);
        } else if (Objects.equals(TabType.INTELLI_SHELL, context)) {
            // return only script bookmark
            return ScriptHistoryEntry.scriptType().equals(metadataType);
        } else if (Objects.equals(TabType.AGGREGATION_EDITOR, context) || Objects.equals(TabType.EXPORT_AGGREGATION_TAB, context)) {
            // return only aggregation bookmark
            return AggregationStageEntry.entryType().equals(metadataType);
        } else if (Objects.equals(TabType.SQL_TAB, context)) {
            // return only sql bookmark
            return SqlBookmark.defaultType().equals(metadataType);
        } else {
            // return everything
            return true;
        }
    }

    @Override
    public void onRefreshDone() {
        // Iterates the synchronized set without holding its lock, so adding or removing a callback
        // at the same time can throw.
        refreshCallbacks.forEach((Consumer<Runnable>) Runnable::run);
    }

    /**
     * Adding the same runnable twice registers it once.
     */
    public void addRefreshCallback(Runnable runnable) {
        refreshCallbacks.add(runnable);
    }

    public void removeRefreshCallback(Runnable runnable) {
        refreshCallbacks.remove(runnable);
    }

    /**
     * Keeps the nodes with the given ids in view through the next refresh of items.
     */
    public void trackItems(Collection ids) {
        ids.forEach(id -> trackedIds.add(String.valueOf(id)));
    }

    public void clearTrackedItems() {
        trackedIds.clear();
    }

    /**
     * Refreshes the viewer on its thread, selects the nodes with the given ids (resource id
     * strings) and reveals the tracked nodes too, which are then forgotten.
     */
    public void refreshItems(List ids) {
        SwtUtils.runOnViewerControl(viewer, () -> {
            updateItems(ids, viewer);
            clearTrackedItems();
        });
    }

    /**
     * Ids applied through the selection state (moved or copied bookmarks) are brought into view.
     */
    @Override
    public void onIdsApplied(List ids) {
        refreshItems(ids);
    }

    /**
     * Selects the nodes with the given ids, expanding them when they are folders, and reveals the
     * tracked nodes.
     */
    protected void updateItems(List ids, TreeViewer viewer) {
        revealInTree(ids, viewer);
        findNodes(trackedIds).forEach(viewer::reveal);
    }

    /**
     * Reloads the bookmarks of every root folder and refreshes the viewer at once, then restores
     * the stored expansion.
     */
    public void reload() {
        ((List<Object>) getRootNodes()).stream()
                .filter(FolderNode.class::isInstance)
                .map(FolderNode.class::cast)
                .forEach(this::refreshBookmarkNode);
        SwtUtils.runOnViewerControl(viewer, () -> {
            viewer.refresh();
            applyFilterView();
        });
    }

    /**
     * Walks the visible content from the root folders down and collects the nodes whose key is one
     * of the given ids.
     */
    private List<ContainerNode> findNodes(Set<String> ids) {
        List<ContainerNode> found = new ArrayList<>();
        List<Object> pending = new ArrayList<>(Arrays.asList(getElements(snapshotRootNodes(true))));
        while (!pending.isEmpty()) {
            Object element = pending.remove(pending.size() - 1);
            if (element instanceof ContainerNode node && ids.contains(node.getKey())) {
                found.add(node);
            }
            pending.addAll(Arrays.asList(getChildren(element)));
        }
        return found;
    }
}
