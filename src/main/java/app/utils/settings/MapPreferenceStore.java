/*
 * Implements the preference store over a caller-supplied Map, running each read and write through
 * runSynchronized so they share one private lock. clear goes through runExclusive, which hands a
 * wrapped action back to this class's runSynchronized. Anything thrown inside is rethrown
 * unchecked by sneakyThrow, so the overriding methods need no throws clause.
 */
package app.utils.settings;

import com.google.common.collect.Maps;

import java.util.Map;

import app.utils.ThrowingSupplier;

/**
 * Preference store backed by a Map. All access is synchronized on an internal lock.
 */
class MapPreferenceStore extends PreferenceStore {

    /**
     * Taken around every map access, and only by runSynchronized.
     */
    private final Object lock = new Object();
    final Map map;

    MapPreferenceStore(Map map) {
        this.map = map;
    }

    @Override
    public void put(String key, String value) {
        try {
            runSynchronized(() -> (String) map.put(key, value));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public String get(String key) {
        try {
            // An absent key yields an empty string rather than null, which getProperty and the
            // typed getters treat as unset.
            return (String) runSynchronized(() -> (String) map.getOrDefault(key, ""));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void remove(String key) {
        try {
            runSynchronized(() -> (String) map.remove(key));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    void clear() {
        try {
            runExclusive(map::clear);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public Map toMap() {
        try {
            // Copies under the lock, so the caller gets a snapshot that later puts and removes do
            // not change.
            return (Map) runSynchronized(() -> Maps.newHashMap(this.map));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Runs the action while holding the internal lock.
     */
    @Override
    public Object runSynchronized(ThrowingSupplier action) throws Throwable {
        // Java monitors are reentrant, so an action that calls put, get or clear on this same
        // store while holding the lock does not deadlock.
        synchronized (lock) {
            return action.get();
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
