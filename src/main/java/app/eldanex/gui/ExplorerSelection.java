package app.eldanex.gui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.utils.TextUtils2;

/**
 * Holds the current object selection in the collection explorer.
 */
public class ExplorerSelection {

    boolean changed = false;

    /**
     * Collections, views and buckets, kept together in one list.
     */
    LinkedList collectionsViewsBuckets = new LinkedList();

    List collections = new ArrayList();

    List indexes = new ArrayList();

    List buckets = new ArrayList();

    List views = new ArrayList();

    List systemCollections = new ArrayList();

    /**
     * Counts as empty only when every list is empty, indexes included.
     */
    boolean isEmpty() {
        return collectionsViewsBuckets.isEmpty()
                && collections.isEmpty()
                && buckets.isEmpty()
                && views.isEmpty()
                && systemCollections.isEmpty()
                && indexes.isEmpty();
    }

    boolean hasCollectionsViewsBuckets() {
        return !collectionsViewsBuckets.isEmpty();
    }

    boolean hasCollections() {
        return !collections.isEmpty();
    }

    boolean hasBuckets() {
        return !buckets.isEmpty();
    }

    boolean hasViews() {
        return !views.isEmpty();
    }

    boolean hasSystemCollections() {
        return !systemCollections.isEmpty();
    }

    boolean hasIndexes() {
        return !indexes.isEmpty();
    }

    public void clearCollectionsViewsBuckets() {
        collectionsViewsBuckets.clear();
    }

    /**
     * Describes the selection for menu labels using the first kind present, checked in a fixed
     * order, e.g. two views and no collections give the plural of "View". Returns "" when nothing
     * is selected.
     */
    @Override
    public String toString() {
        if (hasCollectionsViewsBuckets()) {
            return "Collections/Views/Buckets";
        }
        if (hasCollections()) {
            return TextUtils2.selectForm("Collection", collections.size() == 1);
        }
        if (hasBuckets()) {
            return TextUtils2.selectForm("Bucket", buckets.size() == 1);
        }
        if (hasViews()) {
            return TextUtils2.selectForm("View", views.size() == 1);
        }
        if (hasSystemCollections()) {
            return TextUtils2.selectForm("System Collection", systemCollections.size() == 1);
        }
        if (hasIndexes()) {
            // Forms the plural by hand instead of through selectForm.
            return indexes.size() == 1 ? "Index" : "Indexes";
        }
        return "";
    }

    public List getIndexes() {
        return indexes;
    }

    /** The copied indexes, as rows the index manager can paste. */
    public List getRows() {
        return indexes;
    }

    /**
     * Copying databases places the database nodes in collectionsViewsBuckets (see
     * ConnectionTreeView.copyDatabases), so that list being non-empty means databases were copied.
     */
    boolean hasDatabases() {
        return hasCollectionsViewsBuckets();
    }

    /** Roles are never copied to this clipboard. */
    boolean hasRoles() {
        return false;
    }
}
