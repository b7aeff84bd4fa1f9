package app.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Tree item helpers.
 */
public final class TreeUtils {

    private TreeUtils() {
    }

    /**
     * The created items of a tree (at any depth) by their data object; items without data are
     * left out, and for equal data the first item wins.
     */
    public static Map<Object, TreeItem> mapItemsByData(TreeItem[] items) {
        Map<Object, TreeItem> map = new HashMap<>();
        collect(items, map);
        return map;
    }

    private static void collect(TreeItem[] items, Map<Object, TreeItem> map) {
        if (items == null) {
            return;
        }
        for (TreeItem item : items) {
            // Disposed items and their whole subtrees are left out.
            if (item.isDisposed()) {
                continue;
            }
            Object data = item.getData();
            if (data != null) {
                // Keys use the data's equals and hashCode. The first item wins in depth-first
                // order: a parent before its children, and children before later siblings.
                map.putIfAbsent(data, item);
            }
            collect(item.getItems(), map);
        }
    }
}
