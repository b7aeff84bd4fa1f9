package app.utils;

import com.thoughtworks.xstream.converters.DataHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides simple access to values read from or to be written to the XML stream.
 * 
 *
 */
public class MapDataHolder implements DataHolder {

	/**
	 * A plain HashMap, so keys come back in no fixed order. Removing through the keys iterator
	 * removes the entry.
	 */
	private final Map values = new HashMap();

	public Object get(Object key) {
		return values.get(key);
	}

	public void put(Object key, Object value) {
		values.put(key, value);
	}

	public Iterator keys() {
		return values.keySet().iterator();
	}
}
