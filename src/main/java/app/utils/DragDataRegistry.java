package app.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the objects of drag and drop operations within the application. A drag source publishes
 * its object under a key and hands only the key to SWT; the drop target takes the object back
 * with that key. Taking removes it, so a drop is handled once.
 */
public final class DragDataRegistry {

    /** Key of data dragged from a {@link DragStringSource}. */
    public static final String DRAG_DISPENSER = "t3-drag-dispenser";
    /** Key of connection tree items dragged to a query target. */
    public static final String DRAG_QB = "t3-drag-query-builder";
    /** Key of connection tree items dragged to data compare and sync. */
    public static final String DRAG_DCS = "t3-drag-compare-sync";

    /** Pending objects by key. */
    static final Map<String, Object> pendingData = new ConcurrentHashMap<>();

    private DragDataRegistry() {
    }

    /**
     * Publishing null removes the key, so a null is never pending. ConcurrentHashMap would reject
     * a null value anyway.
     */
    public static void put(String key, Object data) {
        if (data == null) {
            pendingData.remove(key);
        } else {
            // A second put under the same key replaces the earlier object.
            pendingData.put(key, data);
        }
    }

    public static boolean isPending(String key) {
        // ConcurrentHashMap throws on a null key, hence the guard.
        return key != null && pendingData.containsKey(key);
    }

    /** The object published under the key, which is removed; null when there is none. */
    public static Object take(String key) {
        // remove is atomic, so when two drops race for the same key only one of them gets the
        // object.
        return key == null ? null : pendingData.remove(key);
    }
}
