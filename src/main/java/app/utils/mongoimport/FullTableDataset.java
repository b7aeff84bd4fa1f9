/*
 * Dataset backed by one whole table, identified by catalog, schema and table name, with a display
 * name kept separately in the base class. It produces a SqlSource for cache lookups and qualified
 * names. It round-trips through a map tagged FULL_TABLE, so Dataset.fromMap routes it back here.
 */
package app.utils.mongoimport;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import app.veltavio.SqlSource;

public class FullTableDataset extends Dataset {

	private final String catalog;
	private final String schema;
	private final String tableName;

	public FullTableDataset(String name, String catalog, String schema, String tableName) {
		super(name);
		this.catalog = catalog;
		this.schema = schema;
		this.tableName = tableName;
	}

	/**
	 * Uses the table name as the dataset name, so new FullTableDataset(c, s, "orders") is named
	 * "orders".
	 */
	public FullTableDataset(String catalog, String schema, String tableName) {
		this(tableName, catalog, schema, tableName);
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTableName() {
		return tableName;
	}

	public SqlSource toTableRef() {
		return new SqlSource(catalog, schema, tableName);
	}

	public String getQualifiedName() {
		return toTableRef().getQualifiedName();
	}

	@Override
	Map toMap() {
		final Map ht = new HashMap<>();
		ht.put(TYPE_KEY, FULL_TABLE_TYPE);
		ht.put("name", getName());
		ht.put("catalog", catalog);
		ht.put("schema", schema);
		ht.put("tableName", tableName);
		return ht;
	}

	static FullTableDataset fromMap5(Map ht) {
		return new FullTableDataset(
				(String) ht.get("name"),
				(String) ht.get("catalog"),
				(String) ht.get("schema"),
				(String) ht.get("tableName"));
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}

	@Override
	public boolean equals(Object o) {
		// The dataset name takes part in equality, so two datasets over the same table with
		// different names are not equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FullTableDataset that = (FullTableDataset) o;

		return new EqualsBuilder()
				.append(getName(), that.getName())
				.append(catalog, that.catalog)
				.append(schema, that.schema)
				.append(tableName, that.tableName)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
				.append(getName())
				.append(catalog)
				.append(schema)
				.append(tableName)
				.toHashCode();
	}
}
