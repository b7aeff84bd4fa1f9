/*
 * Keeps a shared concurrent map from DocsViewEvent to the running Future and its ViewOptions, so
 * work started for an event can be cancelled later. register adds an entry and starts a thread
 * that waits for the future and then removes the entry. cancel2 removes the entry, plus any other
 * entry holding the same future and options, and cancels both. cancelAll calls cancel2 until the
 * map is empty.
 */
package app.utils.tasks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.ViewOptions;

/**
 * A way of associating ongoing tasks with DocsViewEvent objects
 */
public class TaskRegistry {

    private static final Map<DocsViewEvent, Pair<Future<?>, ViewOptions>> tasks = new ConcurrentHashMap<>();

    public static void register(DocsViewEvent event, Future<?> task, ViewOptions viewOptions) {
        Logger.debug("Registering task for " + event);
        // Registering the same event again replaces the earlier pair.
        tasks.put(event, new Pair<>(task, viewOptions));

        // remove the task from the registry once it is completed
        new NamedThread(() -> {
            try {
                // Blocks the helper thread until the task ends. Failure or cancellation is only
                // logged before the entry is removed.
                task.get();
            }
            catch(Exception x) {
                Logger.debug(x);
            }
            Logger.debug("Removing task for " + event);
            tasks.remove(event);
        }, "Removing task thread").start();
    }

    public static void register(List<DocsViewEvent> events, Future<?> task, ViewOptions viewOptions) {
        for(DocsViewEvent event: events) {
            register(event, task, viewOptions);
        }
    }

    /**
     * Returns false for a null or unregistered event, and true once the task has been cancelled.
     */
    public static boolean cancel2(DocsViewEvent event) {
        if(event == null) {
            return false;
        }
        Pair<Future<?>, ViewOptions> task = tasks.remove(event);
        if(task == null) {
            return false;
        }

        // also remove old task entries by identity
        tasks.entrySet().removeIf(entry -> (entry.getValue().getFirst() == task.getFirst()) &&
                                         (entry.getValue().getSecond() == task.getSecond()));

        // cancel(true) may interrupt the running thread; any exception it throws is ignored.
        if(task.getFirst() != null) {
            try {
                task.getFirst().cancel(true);
            }
            catch(Exception x) {
                // ignore
            }
        }
        if(task.getSecond() != null) {
            // The ViewOptions get their own cancel call after the future is cancelled.
            task.getSecond().cancel();
        }
        Logger.debug("task cancelled: " + event);
        return true;
    }

    public static void cancelAll() {
        while(! tasks.isEmpty()) {
            // Each pass removes the chosen key, or finds it already gone, so the loop ends once
            // the map is empty.
            cancel2(tasks.keySet().stream().findFirst().orElse(null));
        }
    }

}
