package app.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

/**
 * A list of update callbacks: onUpdate registers one, fireUpdate (or notifyListeners) runs them
 * all in the order they were registered. A callback that throws is logged and the others still
 * run.
 */
public class MoveToParentMenuListener {

    /**
     * Copy-on-write lets a callback add or remove listeners during fireUpdate without a
     * ConcurrentModificationException; the running loop keeps the list as it was when it began.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public void onUpdate(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void fireUpdate() {
        for (Runnable listener : listeners) {
            try {
                listener.run();
            } catch (Exception e) {
                Logger.error(e, "Update listener failed");
            }
        }
    }

}
