/*
 * Value key for a table column, built from its level path and its sort kind, so columns with equal
 * parts hash and compare as the same key.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;

import app.utils.docsview.tableview.Column;
import app.utils.docsview.tableview.SortColumn;

class ColumnKey {
	final ViewLevelPath path;
	final SortColumn sortColumn;
	
	public ColumnKey(Column col) {
		this(col.getPath(), col.getSortType());
	}
	public ColumnKey(ViewLevelPath path, SortColumn sortColumn) {
		super();
		// Null parts are rejected up front because equals and hashCode dereference both fields
		// without checking.
		Preconditions.checkNotNull(path);
		Preconditions.checkNotNull(sortColumn);
		this.sortColumn = sortColumn;
		this.path = path;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ColumnKey that = (ColumnKey)o;
		if (!path.equals(that.path)) {
			return false;
		}
		return sortColumn == that.sortColumn;
	}
	@Override
	public int hashCode() {
		int result = path.hashCode();
		// Uses the usual 31-multiplier combination so that keys equal under equals get equal hash
		// codes.
		result = 31 * result + sortColumn.hashCode();
		return result;
	}
}
