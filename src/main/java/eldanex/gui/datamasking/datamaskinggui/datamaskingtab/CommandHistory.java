package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

/**
 * Undo/redo history: pushing an entry clears what could be redone; undo moves the latest entry to
 * the redo side and returns it, redo moves it back. With a capacity, the oldest entries are
 * dropped once it is exceeded.
 */
public class CommandHistory<T> {
    private final int capacity;
    private final Deque<T> undoStack = new ArrayDeque<>();
    private final Deque<T> redoStack = new ArrayDeque<>();

    public CommandHistory() {
        // Effectively unbounded.
        this(Integer.MAX_VALUE);
    }

    public CommandHistory(int capacity) {
        this.capacity = capacity;
    }

    /**
     * All methods share one lock, so calls from different threads never see the two stacks
     * half-updated.
     */
    public synchronized void push(T entry) {
        undoStack.push(entry);
        redoStack.clear();
        // push adds at the front, so removeLast drops the oldest entry. With capacity 2, pushing
        // a, b, c leaves c and b. A capacity of 0 or less empties the history on every push.
        while (undoStack.size() > capacity) {
            undoStack.removeLast();
        }
    }

    public synchronized Optional<T> undo() {
        if (undoStack.isEmpty()) {
            return Optional.empty();
        }
        T entry = undoStack.pop();
        // The entry stays redoable until the next push.
        redoStack.push(entry);
        return Optional.of(entry);
    }

    public synchronized Optional<T> redo() {
        if (redoStack.isEmpty()) {
            return Optional.empty();
        }
        T entry = redoStack.pop();
        undoStack.push(entry);
        return Optional.of(entry);
    }

    public synchronized boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public synchronized boolean canRedo() {
        return !redoStack.isEmpty();
    }
}
