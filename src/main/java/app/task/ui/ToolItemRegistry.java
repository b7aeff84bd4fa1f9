/*
 * Maps action keys to tool items and lets callers look up one item by key or iterate over all
 * items. Iteration, forEach and spliterator all read the map's values view, so they follow HashMap
 * order, not registration order.
 */
package app.task.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.ToolItem;

public class ToolItemRegistry implements Iterable<ToolItem> {
    final TaskToolBar owner;

    private HashMap<String, ToolItem> toolItems;

    public ToolItemRegistry(TaskToolBar owner) {
        this.owner = owner;
        toolItems = new HashMap<>();
    }

    /**
     * Registering a key that already exists replaces the earlier tool item, so each key holds at
     * most one item.
     */
    public void register(String actionKey, ToolItem toolItem) {
        toolItems.put(actionKey, toolItem);
    }

    @Override
    public Iterator<ToolItem> iterator() {
        return toolItems.values().iterator();
    }

    @Override
    public void forEach(Consumer<? super ToolItem> action) {
        toolItems.values().forEach(action);
    }

    @Override
    public Spliterator<ToolItem> spliterator() {
        return toolItems.values().spliterator();
    }

    /**
     * Returns null for a key that was never registered.
     */
    public ToolItem get(String actionKey) {
        return toolItems.get(actionKey);
    }
}
