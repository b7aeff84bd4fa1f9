/*
 * Column that shows each array element's own value: the row's field is the cell, while sortability
 * and source lookup defer to the owning table.
 */
package app.utils.docsview.tableview;

import java.util.Optional;

import app.utils.docsview.ViewLevelPath;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;

class ArrayValueColumn extends AbstractColumn {

    final ColumnBuilder owner;

    ArrayValueColumn(ColumnBuilder builder, DrillDownLevel column, ViewLevelPath viewLevelPath, ViewLevelPath parentPath) {
        super(column, viewLevelPath, parentPath);
        this.owner = builder;
    }

    @Override
    public Optional<DocumentField> getMatchingColumn(TableCell row) {
        // A null row, or a row with no field, yields empty.
        return row == null ? Optional.empty() : Optional.ofNullable(row.getField());
    }

    @Override
    public ViewLevelPath getParentPath() {
        return getPath().getParent();
    }

    @Override
    public SortColumn getSortType() {
        return SortColumn.ArrayValue;
    }

    @Override
    public boolean isSortable() {
        return this.getTable().getSettings().getSortPolicy().isSortable(getTable(), this);
    }

    @Override
    public Optional<ArrayField> getSourceValue(TableCell row) {
        return Optional.ofNullable(owner.tableModel.getTable().getSourceValue())
                .filter(ArrayField.class::isInstance)
                .map(ArrayField.class::cast);
    }
}
