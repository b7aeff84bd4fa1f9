package app.utils.export.jsonimport;

import java.util.List;

import app.utils.export.BsonTypeMapping;

class ColumnStore {
	/**
	 * Column data is held as parallel structures indexed by column. The arrays are held as passed.
	 */
	final List<String> columnNames;
	final List<String> columnAliases;
	final BsonTypeMapping[] columnTypes;
	final Boolean[] excludedColumns;
	
	/**
	 * All four must have one entry per column, in the same order. No lengths are checked here.
	 */
	ColumnStore(List columnNames, List columnAliases, BsonTypeMapping[] columnTypes, Boolean[] excludedColumns) {
		this.columnNames = columnNames;
		this.columnAliases = columnAliases;
		this.columnTypes = columnTypes;
		this.excludedColumns = excludedColumns;
	}
	
	/**
	 * Returns a new ColumnRef on every call, so two calls are never the same object.
	 */
	ColumnRef getRow(int index) {
		return new ColumnRef(this, index);
	}
	
}
