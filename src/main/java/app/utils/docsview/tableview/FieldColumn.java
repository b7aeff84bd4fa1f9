/*
 * Represents a column bound to a document field. It finds its values for a cell through
 * ColumnBuilder's static resolvers. Its two flags decide its sort kind and where its parent path
 * comes from.
 */
package app.utils.docsview.tableview;

import java.util.Optional;

import app.utils.docsview.ViewLevelPath;

class FieldColumn extends AbstractColumn {
	final ColumnBuilder owner;
	final boolean documentId;
	final boolean arrayValue;

	FieldColumn(ColumnBuilder owner, DrillDownLevel table, ViewLevelPath path, ViewLevelPath field, boolean documentId,
			boolean isArrayValue) {
		super(table, path, field);
		this.owner = owner;
		this.documentId = documentId;
		arrayValue = isArrayValue;
	}

	@Override
	public Optional getSourceValue(TableCell cell) {
		return ColumnBuilder.resolveArrayField(this, cell);
	}

	@Override
	public Optional getMatchingColumn(TableCell cell) {
		return ColumnBuilder.resolveField(this, cell);
	}

	/**
	 * A document id column takes its parent path from the table's level path, and any other column
	 * uses the parent of its own path.
	 */
	@Override
	public ViewLevelPath getParentPath() {
		return documentId ? getTable().getPath() : getPath().getParent();
	}

	/**
	 * The id flag takes precedence over the array-value flag, so a column with both flags set
	 * reports DocumentId.
	 */
	@Override
	public SortColumn getSortType() {
		if (documentId) {
			return SortColumn.DocumentId;
		}
		return arrayValue ? SortColumn.ArrayValue : SortColumn.Data;
	}

	/**
	 * The expansion policy in the table's settings decides this for each column.
	 */
	@Override
	public boolean isExpandable() {
		return getTable().getSettings().getExpansionPolicy().allowsExpansion(getTable(), this);
	}
}
