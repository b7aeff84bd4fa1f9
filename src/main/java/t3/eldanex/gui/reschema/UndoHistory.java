package t3.eldanex.gui.reschema;

import java.util.LinkedList;
import java.util.function.Consumer;

/**
 * Divides a sequence of items into past and future parts
 */
public class UndoHistory {
    /**
     * index points at the current item; -1 means the history is empty.
     */
    LinkedList items = new LinkedList<>();
    int index;
    int limit;

    Consumer undoCallback;
    Consumer redoCallback;
    Runnable changeCallback;


    public UndoHistory(Consumer undoCallback, Consumer redoCallback, Runnable callback) {
        // A limit of -1, or any value up to 0, means the history is unbounded.
        this(undoCallback, redoCallback, callback, -1);
    }

    public UndoHistory(Consumer undoCallback, Consumer redoCallback, Runnable callback, int limit) {
        this.undoCallback = undoCallback;
        this.redoCallback = redoCallback;
        this.changeCallback = callback;
        this.limit = limit;

        this.index = -1;
    }

    /**
     * Returns null only when empty; otherwise the item at index.
     */
    public Object current() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(index);
    }

    public void undo() {
        // Item 0 is the base state, so undo stops there and never reaches index -1.
        if (index > 0) {
            index -= 1;
            // The callback receives the state after the step back, not the one undone.
            undoCallback.accept(current());
        }
    }

    public void redo() {
        if (index < (items.size() - 1)) {
            index += 1;
            redoCallback.accept(current());
        }
    }

    /**
     * Adds a new state, dropping any redo states and, past the limit, the oldest one.
     */
    public void push(Object obj) {
        // cut redo sub-collection from the end
        if (index < (items.size() - 1)) {
            items.subList(index + 1, items.size()).clear();
        }
        // cut 1st item in history if set limit exceeded
        if ((limit > 0) && (items.size() >= limit)) {
            items.removeFirst();
            index -= 1;
        }

        items.add(obj); // add to collection's tail
        index += 1;
        // Runs only on push; undo, redo and clear do not call it.
        changeCallback.run();
    }

    public boolean canUndo() {
        // True only with at least two items before the current one, matching undo's index > 0
        // guard.
        return (index - 1) >= 0;
    }

    public boolean canRedo() {
        return (index + 1) < items.size();
    }

    /**
     * Resets to empty without running any callback.
     */
    public void clear() {
        index = -1;
        items.clear();
    }

    public LinkedList getItems() {
        return items;
    }
}
