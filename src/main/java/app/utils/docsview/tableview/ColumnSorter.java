/*
 * Computes a new row display order from the table's sort settings and stores it on the
 * RowOrdering. Natural order, or no matching column, restores the original rows; otherwise a copy
 * of the current display order is sorted by the chosen column and reversed for descending.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ColumnSorter {

  private final RowOrdering ordering;

  public ColumnSorter(RowOrdering ordering) {
    this.ordering = ordering;
  }

  public static void sortBy(RowOrdering ordering, String columnName) {
    ColumnSorter sorter = new ColumnSorter(ordering);
    List newOrder = sorter.computeOrder(Optional.ofNullable(columnName));
    ordering.setDisplayOrder(newOrder);
  }

  private List computeOrder(Optional selectedFieldName) {
    if (this.getTable().getSettings().getSortOrder() == SortOrder.Natural) {
      return this.ordering.getOriginalRows();
    }

    Column column;
    // Data sorts find the column by matching its name against the stored sort key; the selected
    // field name plays no part here.
    if (this.getTable().getSettings().getSortColumn() == SortColumn.Data) {
      column =
          this.ordering.getFilteredRows().stream()
              .filter(
                  c ->
                      Objects.equals(
                          c.getName(), this.getTable().getSettings().getSortKey()))
              .findFirst()
              .orElse(null);
    } else {
      // Other sort kinds take the first column of that sort type, narrowed to the given name when
      // one is passed.
      Predicate<Column> predicate =
          c ->
              c.getSortType() == this.getTable().getSettings().getSortColumn()
                  && (!selectedFieldName.isPresent()
                      || c.getName().equals(selectedFieldName.get()));
      column =
          this.ordering.getFilteredRows().stream().filter(predicate).findFirst().orElse(null);
    }

    if (column == null) {
      return this.ordering.getOriginalRows();
    }

    TableRowComparator comparator = new TableRowComparator(column, this.getTable().getSettings().getSortColumn());
    // A copy is sorted because getDisplayOrder returns an unmodifiable view.
    List result = Lists.newArrayList(this.ordering.getDisplayOrder());
    result.sort(comparator);
    if (this.getTable().getSettings().getSortOrder() == SortOrder.Descending) {
      Collections.reverse(result);
    }

    return result;
  }

  public DrillDownLevel getTable() {
    return this.ordering.getTable();
  }
}
