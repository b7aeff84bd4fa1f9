/*
 * Column that labels each row of an array table with its element's field name and exposes the
 * table's source value when that value is an array field.
 */
package app.utils.docsview.tableview;

import java.util.Optional;

import app.utils.docsview.ViewLevelPath;
import app.utils.document.ArrayField;

class ArrayIndexColumn extends AbstractColumn {

  final ColumnBuilder outer;

  ArrayIndexColumn(ColumnBuilder outer, DrillDownLevel table, ViewLevelPath path, ViewLevelPath field) {
    super(table, path, field);
    this.outer = outer;
  }

  @Override
  public String getValueText(TableCell cell) {
    return cell.getField().getName();
  }

  @Override
  public ViewLevelPath getParentPath() {
    return null;
  }

  @Override
  public SortColumn getSortType() {
    return SortColumn.ArrayIndex;
  }

  @Override
  public boolean isSortable() {
    // Fixed false, so the settings' sort policy is never asked about this column.
    return false;
  }

  @Override
  public Optional getSourceValue(TableCell cell) {
    return Optional.ofNullable(this.getTable().getSourceValue()).filter(s -> s instanceof ArrayField).map(ArrayField.class::cast);
  }
}
