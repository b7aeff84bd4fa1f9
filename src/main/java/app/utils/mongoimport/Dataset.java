/*
 * Base type for the sources a collection can be built from, with shared map serialization. Each
 * subclass writes its own map, and fromMap picks the subclass to read back from the DATASET_TYPE
 * entry.
 */
package app.utils.mongoimport;

import java.util.Map;

public abstract class Dataset {
	final static String TYPE_KEY = "DATASET_TYPE";
	final static String FULL_TABLE_TYPE = "FULL_TABLE";
	final static String CUSTOM_SQL_TYPE = "CUSTOM_SQL_QUERY";
	final static String NO_DATA_TYPE = "NO_DATA_DATASET";
	private String name;

	public Dataset(String tableName) {
		this.name = tableName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	abstract Map toMap();

	static Dataset fromMap(Map ht) {
		final Dataset result;

		// a missing type is read as a full table dataset
		final String type = (String) ht.get(TYPE_KEY);
		if (type == null) {
			result = FullTableDataset.fromMap5(ht);
		} else {
			switch (type) {
				case FULL_TABLE_TYPE:
					result = FullTableDataset.fromMap5(ht);
					break;
				case CUSTOM_SQL_TYPE:
					result = CustomQueryDataset.fromMap7(ht);
					break;
				case NO_DATA_TYPE:
					result = UnnamedSource.fromMap6(ht);
					break;
				default:
					// Any other type value, such as a misspelled one, fails here instead of
					// falling back to a full table.
					throw new UnsupportedOperationException();
			}
		}
		return result;
	}
}
