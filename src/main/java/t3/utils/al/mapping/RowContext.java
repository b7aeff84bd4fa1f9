/*
 * Maps dataset names to the Row taken from each dataset for one joined record; the constructor
 * copies the given map, so a context built from a parent's map can gain entries without changing
 * the parent.
 */
package t3.utils.al.mapping;

import java.util.HashMap;
import java.util.Map;

import t3.veltavio.schema.Row;

class RowContext {

	final Map values;

	RowContext(Map values) {
		this.values = new HashMap<>(values);
	}

	public Row get(String key) {
		return (Row) values.get(key);
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public static RowContext of(String datasetName, Row row) {
		Map values = new HashMap<>();
		values.put(datasetName, row);
		return new RowContext(values);
	}

	public void put(String s, Row r) {
		values.put(s, r);
	}
}
