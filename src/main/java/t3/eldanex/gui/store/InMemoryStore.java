/*
 * Keeps values under string keys in a ConcurrentHashMap, which rejects null keys and null values.
 * values() and keys() return new collections, so changing them does not touch the store. renameKey
 * is built from put and remove, so in a file-backed subclass a rename is written with two separate
 * saves.
 */
package t3.eldanex.gui.store;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

public class InMemoryStore implements KeyValueStore {

	protected Map entries = new ConcurrentHashMap();

	@Override
	public void put(String k, Object v) throws Exception {
		this.entries.put(k, v);
	}

	@Override
	public void remove(String k) throws Exception {
		this.entries.remove(k);
	}

	@Override
	public boolean containsKey(String k) {
		return this.entries.containsKey(k);
	}

	@Override
	public Object get(String k) {
		return this.entries.get(k);
	}

	@Override
	public List values() {
		return new ArrayList(this.entries.values());
	}

	@Override
	public Set keys() {
		return new HashSet(this.entries.keySet());
	}

	/**
	 * Moves the value of oldKey to newKey. Nothing is changed if oldKey
	 * does not exist or newKey exists already.
	 */
	public synchronized void renameKey(String oldKey, String newKey) throws Exception {
		if (!this.entries.containsKey(oldKey)) {
			Logger.error("Old key " + oldKey + " does not exist.");
			return;
		}
		if (this.entries.containsKey(newKey)) {
			Logger.error("New key " + newKey + " exists already.");
			return;
		}
		Object entry = this.entries.get(oldKey);
		// Put comes before remove so the value is never absent. Example: with only "a" stored,
		// renameKey("a", "b") stores "b", then removes "a"; if the second save fails, both keys
		// stay stored and the exception propagates.
		put(newKey, entry);
		remove(oldKey);
	}

}
