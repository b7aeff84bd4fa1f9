/*
 * Identifies one column by its dataset name and column name, and converts to and from a plain map
 * with the keys "datasetName" and "column". fromMap reads back exactly what toMap writes, and
 * equality and hashing use both names.
 */
package app.utils.mongoimport;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ColumnRef {
	/**
	 * Not final, because setDatasetName can retarget the reference. This field feeds hashCode, so
	 * a reference renamed while it is a key in a hash-based set or map stays filed under its old
	 * hash.
	 */
	private String datasetName;
	private final String columnName;

	public ColumnRef(String datasetName, String columnName) {
		this.datasetName = datasetName;
		this.columnName = columnName;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String newDatasetName) {
		datasetName = newDatasetName;
	}

	public String getColumnName() {
		return columnName;
	}

	Map toMap() {
		final Map ht = new HashMap<>();
		ht.put("datasetName", datasetName);
		ht.put("column", columnName);
		return ht;
	}

	static ColumnRef fromMap(Map ht) {
		return new ColumnRef(
				(String) ht.get("datasetName"),
				(String) ht.get("column"));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ColumnRef columnRef = (ColumnRef) o;

		return new EqualsBuilder()
				.append(datasetName, columnRef.datasetName)
				.append(columnName, columnRef.columnName)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
				.append(datasetName)
				.append(columnName)
				.toHashCode();
	}
}
