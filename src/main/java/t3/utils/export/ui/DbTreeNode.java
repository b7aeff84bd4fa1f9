/*
 * Base for tree nodes whose children load lazily and are filtered on every read. getFuture loads
 * the children once through the subclass's loadChildren. It does this directly when the tree's
 * metadata cache has finished loading, and on a new named thread otherwise. Each call then applies
 * the tree's current typeFilter and selection to that cached list. isActive reports whether a
 * finished load produced any children.
 */
package t3.utils.export.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import app.utils.NamedThread;
import app.utils.gui.ItemSource;
import app.utils.search.Index;
import app.utils.search.TokenIndex;

/**
 * Tree node whose children are loaded lazily and filtered by the tree's
 * type filter and text filter.
 */
abstract class DbTreeNode extends DbTreeItem {
    /**
     * Holds the unfiltered children. It is created on the first getFuture call and never reset, so
     * later filter changes re-filter the same list rather than reloading it.
     */
    private CompletableFuture childrenFuture;
    final ConnectionTree tree;

    DbTreeNode(ConnectionTree tree) {
        this.tree = tree;
    }

    @Override
    public final CompletableFuture getFuture() {
        if (this.childrenFuture == null) {
            this.childrenFuture = new CompletableFuture();
            // getNow(false) reads the load result without blocking; an unfinished load counts as
            // false, so loadChildren then runs off the calling thread.
            if (this.tree.metadata.getLoadFuture().getNow(false)) {
                try {
                    this.childrenFuture.complete(this.loadChildren(this.tree.metadata));
                } catch (Exception e) {
                    // A loadChildren failure completes the future exceptionally rather than
                    // throwing to the caller.
                    this.childrenFuture.completeExceptionally(e);
                }
            } else {
                NamedThread nt = new NamedThread(() -> {
                    try {
                        this.childrenFuture.complete(this.loadChildren(this.tree.metadata));
                    } catch (Exception e) {
                        this.childrenFuture.completeExceptionally(e);
                    }
                }, ConnectionTree.class.getSimpleName() + " - fetch SQL tables");
                nt.start();
            }
        }
        // thenApply returns a new future on each call, so every read sees the tree's filter state
        // as it is when the children are available.
        return this.childrenFuture.thenApply((Function<List, List>) items -> {
            // Only SchemaTypeNode and TableNode children are checked against the type filter;
            // other node kinds always pass.
            if (this.tree.typeFilter != TableTypeFilter.ALL) {
                items = (List<?>) items.stream().filter(item -> {
                    if (item instanceof SchemaTypeNode) {
                        return this.tree.typeFilter.matchesFilter(((SchemaTypeNode)item).typeName);
                    }
                    if (item instanceof TableNode) {
                        return this.tree.typeFilter.matchesFilter(((TableNode)item).table.getType());
                    }
                    return true;
                }).collect(Collectors.toList());
            }
            List<String> selectionTmp = this.tree.selection;
            if (selectionTmp == null) {
                selectionTmp = Collections.EMPTY_LIST;
            }
            // Blank tokens are dropped. For example, an empty filter box is split into [""], which
            // becomes an empty list here, so no text filtering applies; " orders" becomes
            // ["orders"].
            List<String> textFilter = selectionTmp.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
            if (textFilter.isEmpty()) {
                return items;
            }
            // At a level of type nodes, the text filter hides each type node whose own filtered
            // children are empty.
            if (items.stream().anyMatch(item -> item instanceof SchemaTypeNode)) {
                ArrayList<ItemSource> emptyNodes = new ArrayList<ItemSource>();
                for (ItemSource item2 : (List<ItemSource>) items) {
                    // While the metadata cache is still loading, no node is marked empty, so every
                    // type node stays visible.
                    if (!(this.tree.metadata.getLoadFuture().getNow(false))) continue;
                    List children;
                    try {
                        // get() waits until that child's filtered list is ready; a child whose
                        // load failed or was interrupted is kept rather than hidden.
                        children = (List)item2.getFuture().get();
                    }
                    catch (InterruptedException | ExecutionException e) {
                        continue;
                    }
                    if (children != null && !children.isEmpty()) continue;
                    emptyNodes.add(item2);
                }
                return (List)items.stream().filter(item -> {
                    if (item instanceof SchemaTypeNode) {
                        return !emptyNodes.contains(item);
                    }
                    return true;
                }).collect(Collectors.toList());
            }
            // At a table level, each TableNode is indexed by its table's items, and the tokens are
            // searched in that index. TableNodes not returned by the search are removed, and other
            // node kinds are kept.
            List<TableNode> nodes = (List<TableNode>) items.stream()
                .filter(TableNode.class::isInstance)
                .map(TableNode.class::cast)
                .collect(Collectors.toList());
            Map<TableNode, List<String>> tmp = new HashMap<TableNode, List<String>>();
            for (TableNode node : nodes) {
                tmp.put(node, (List<String>) node.table.getItems());
            }
            Index index = new TokenIndex();
            index.build(tmp.entrySet());
            Set<TableNode> matches = new HashSet(index.search(textFilter));
            return (List) items.stream().filter(item -> {
                if (item instanceof TableNode) {
                    return matches.contains(item);
                }
                return true;
            }).collect(Collectors.toList());
        }
        );
    }

    /**
     * This is called at most once per node, possibly on a background thread; any exception it
     * throws fails the children future.
     */
    protected abstract List loadChildren(MetadataCache metadata);

    @Override
    public boolean isActive() {
        // Returns true while children are not yet requested or still loading. Once loaded, it
        // returns false for an empty list or a failed load.
        if (this.childrenFuture != null && this.childrenFuture.isDone()) {
            try {
                return !((List)this.childrenFuture.get()).isEmpty();
            }
            catch (InterruptedException | ExecutionException e) {
                return false;
            }
        }
        return true;
    }
}
