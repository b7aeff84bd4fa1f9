/*
 * Wraps each caller key in a new WeakIdentityKey bound to this map's reference queue. A lookup
 * wrapper and the stored key then share both the identity hash and the referent, so lookups work
 * by identity. Most operations first drain the queue in expungeStaleEntries, removing entries
 * whose keys were collected, before touching the backing HashMap. The views behave differently:
 * entrySet and keySet return unmodifiable snapshot copies that hold strong references to the keys,
 * while values returns the live backing collection.
 */
package app.utils;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
    Use identity rather than equality to determine if two keys are equal,
    and use a weak reference so that when there are no more references to
    a key, the mapping can be deleted.
 */
public class WeakKeyMap implements Map {
    /**
     * Every WeakIdentityKey created by this map shares this queue, and each key is enqueued here
     * after its referent is collected.
     */
    final  ReferenceQueue referenceQueue = new ReferenceQueue();
    private Map backingMap = new HashMap();

    /**
     * Constructs an empty map.
     */
    public WeakKeyMap() {
    }
    @Override
    public void clear() {
        backingMap.clear();
        // Draining after clearing discards queued keys that are no longer in the map; removing
        // them is then a no-op.
        expungeStaleEntries();
    }
    @Override
    public boolean containsKey(Object key) {
        expungeStaleEntries();
        return backingMap.containsKey(new WeakIdentityKey(this, key));
    }
    @Override
    public boolean containsValue(Object value) {
        expungeStaleEntries();
        return backingMap.containsValue(value);
    }
    @Override
    public Set entrySet() {
        expungeStaleEntries();
        Set ret = new HashSet();
        for (Object rawEntry : backingMap.entrySet()) {
            Map.Entry entry = (Map.Entry) rawEntry;
            // A key collected after the drain appears as null in the snapshot.
            Object key = ((WeakIdentityKey) entry.getKey()).get();
            Object value = entry.getValue();
            ImmutableEntry retEntry = new ImmutableEntry(this, key, value);
            ret.add(retEntry);
        }
        return Collections.unmodifiableSet(ret);
    }
    @Override
    public Set keySet() {
        expungeStaleEntries();
        Set ret = new HashSet();
        for (Object element : backingMap.keySet()) {
            WeakIdentityKey weakKey = (WeakIdentityKey) element;
            Object key = weakKey.get();
            ret.add(key);
        }
        return Collections.unmodifiableSet(ret);
    }
    @Override
    public boolean equals(Object o) {
        WeakKeyMap other = (WeakKeyMap) o;
        return backingMap.equals(other.backingMap);
    }

    @Override
    public Object get(Object key) {
        expungeStaleEntries();
        return backingMap.get(new WeakIdentityKey(this, key));
    }
    @Override
    public Object put(Object key, Object value) {
        expungeStaleEntries();
        // Each put builds a new wrapper. If the key is already present, HashMap keeps the existing
        // key object, replaces only the value and returns the old value.
        return backingMap.put(new WeakIdentityKey(this, key), value);
    }
    @Override
    public int hashCode() {
        expungeStaleEntries();
        return backingMap.hashCode();
    }
    @Override
    public boolean isEmpty() {
        expungeStaleEntries();
        return backingMap.isEmpty();
    }
    @Override
    public void putAll(Map t) {
        // Bulk insert is not supported, so entries must be added one at a time with put.
        throw new UnsupportedOperationException();
    }
    @Override
    public Object remove(Object key) {
        expungeStaleEntries();
        return backingMap.remove(new WeakIdentityKey(this, key));
    }
    @Override
    public int size() {
        expungeStaleEntries();
        return backingMap.size();
    }
    @Override
    public Collection values() {
        expungeStaleEntries();
        // This is the backing map's live view, so removing through it removes entries from this
        // map, unlike the key and entry snapshots.
        return backingMap.values();
    }

    /**
     * Each polled reference is a WeakIdentityKey whose referent was collected. Its stored hash
     * lets HashMap find and remove the entry even though get() now returns null.
     */
    private synchronized void expungeStaleEntries() {
        WeakIdentityKey weakKey;
        for (Reference r = referenceQueue.poll(); r != null; r = referenceQueue.poll()) {
            weakKey = (WeakIdentityKey) r;
            backingMap.remove(weakKey);
        }
    }
}
