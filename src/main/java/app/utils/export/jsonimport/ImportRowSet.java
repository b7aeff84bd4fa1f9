package app.utils.export.jsonimport;

import java.util.List;

import app.utils.export.BsonTypeMapping;

class ImportRowSet {
	/**
	 * Column data is held as parallel structures indexed by column. The arrays are held as passed.
	 */
	final List values;
	final List labels;
	final BsonTypeMapping[] kinds;
	final Boolean[] nullable;
	
	ImportRowSet(List values, List labels, BsonTypeMapping[] kinds, Boolean[] nullable) {
		this.values = values;
		this.labels = labels;
		this.kinds = kinds;
		this.nullable = nullable;
	}
	
	/**
	 * Returns a new ColumnRef on every call, so two calls are never the same object.
	 */
	ColumnRef getRow(int index) {
		return new ColumnRef(this, index);
	}
	
}
