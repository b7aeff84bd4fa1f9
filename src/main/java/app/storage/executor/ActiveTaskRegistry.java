package app.storage.executor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.capture.CaptureId;

/**
 * Process-wide record of which capture actions are running on which tables, shared by every
 * executor.
 */
public class ActiveTaskRegistry {
    /**
     * Synchronized set; the stream queries below iterate it while holding its lock, as iteration
     * of a synchronized set requires.
     */
    private final Set<TaskKey> tasks = Collections.synchronizedSet(new HashSet<>());


    public void register(String tableName, CaptureId actionId) {
        tasks.add(new TaskKey(tableName, actionId));
    }

    /**
     * Removes every entry for the action, whatever table it was registered under.
     */
    public void unregister(CaptureId actionId) {
        tasks.removeIf(key -> key.actionId.equals(actionId));
    }

    public boolean isActive(CaptureId actionId) {
        synchronized (tasks) {
            return tasks.stream().anyMatch(key -> key.actionId.equals(actionId));
        }
    }

    public boolean isTableActive(String tableName) {
        synchronized (tasks) {
            return tasks.stream().anyMatch(key -> key.tableName.equals(tableName));
        }
    }
}
