/*
 * Re-sorts the documents table when a column header is clicked. It asks the owning panel for the
 * next sort direction, builds an array of row documents and sorts it by the clicked column's field
 * with a type-aware comparator. It then sets the table's sort indicator and feeds the sorted list
 * back to the viewer. When the direction comes back as NONE and the panel holds stored rows, those
 * rows are shown in their stored order instead of being sorted.
 */
package t3.eldanex.gui.profiler;

import java.util.Arrays;
import java.util.Date;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

import t3.eldanex.gui.profiler.flags.SlowQueryColumn;
import app.utils.document.DocumentField2;

class ColumnSortListener extends SelectionAdapter {
  final DocumentsPanel owner;

  ColumnSortListener(DocumentsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    TableColumn column = (TableColumn) e.getSource();
    int direction = owner.nextSizeStep(owner.table.getSortDirection());

    DocumentField2[] sortedArray = null;
    // Maps the header text to the document field that the comparator reads from each row.
    String fieldName = SlowQueryColumn.getFieldName(column.getText());

    if (direction == SWT.NONE && CollectionUtils.isNotEmpty(owner.rows)) {
      sortedArray = (DocumentField2[]) owner.rows.toArray(size -> new DocumentField2[size]);
    } else {
      // Sorts the rows the table currently shows, taken from each item's data. Any direction other
      // than UP, including NONE reached with no stored rows, orders descending.
      sortedArray = Arrays.stream(owner.table.getItems()).map(item -> (DocumentField2) item.getData()).toList().toArray(size -> new DocumentField2[size]);

      if (sortedArray.length > 0) {
        Arrays.sort(sortedArray, (v1, v2) -> {
          Object oneVal = v1.getChildValue(fieldName);
          Object twoVal = v2.getChildValue(fieldName);
          // Nulls rank below any value, so they come first when ascending and last otherwise.
          if (oneVal == null || twoVal == null) {
            if (oneVal == null && twoVal == null) {
              return 0;
            } else if (oneVal == null) {
              return direction == SWT.UP? -1: 1;
            } else if (twoVal == null) {
              return direction == SWT.UP? 1: -1;
            }
          }

          if (oneVal instanceof Double && twoVal instanceof Double) {
            Double oneDoubleVal = (Double) oneVal;
            Double twoDoubleVal = (Double) twoVal;
            return direction == SWT.UP
              ? Double.compare(oneDoubleVal, twoDoubleVal)
              : Double.compare(twoDoubleVal, oneDoubleVal);
          }

          if (oneVal instanceof String && twoVal instanceof String) {
            String oneStringVal = (String) oneVal;
            String twoStringVal = (String) twoVal;
            return direction == SWT.UP
              ? StringUtils.compare(oneStringVal, twoStringVal)
              : StringUtils.compare(twoStringVal, oneStringVal);
          }

          if (oneVal instanceof Integer && twoVal instanceof Integer) {
            Integer oneIntegerVal = (Integer) oneVal;
            Integer twoIntegerVal = (Integer) twoVal;
            return direction == SWT.UP
              ? Integer.compare(oneIntegerVal, twoIntegerVal)
              : Integer.compare(twoIntegerVal, oneIntegerVal);
          }

          if (oneVal instanceof Date && twoVal instanceof Date) {
            Date oneDateVal = (Date) oneVal;
            Date twoDateVal = (Date) twoVal;
            return direction == SWT.UP
              ? oneDateVal.compareTo(twoDateVal)
              : twoDateVal.compareTo(oneDateVal);
          }

          // Values of mixed or unhandled types are ordered by type name, then by their own
          // ordering or text, so their relative order is consistent.
          int cmp = typeKey(oneVal).compareTo(typeKey(twoVal));
          // Values of the same Comparable class use their own ordering; any other pair falls back
          // to comparing their string forms.
          if (cmp == 0) {
            cmp = oneVal instanceof Comparable && oneVal.getClass() == twoVal.getClass()
              ? ((Comparable<Object>) oneVal).compareTo(twoVal)
              : String.valueOf(oneVal).compareTo(String.valueOf(twoVal));
          }
          // Negating with Integer.compare(0, cmp) rather than -cmp keeps a result of
          // Integer.MIN_VALUE from overflowing back to itself.
          return direction == SWT.UP ? cmp : Integer.compare(0, cmp);
        });
      }
    }

    owner.table.setSortColumn(column);
    owner.table.setSortDirection(direction);
    owner.tableViewer.setInput(Arrays.asList(sortedArray));
    owner.tableViewer.refresh();
    owner.table.layout(true, true);
  }

  /**
   * Date and its subclasses share one key, and other values are keyed by runtime class name, e.g.
   * a Long against a String compares "java.lang.Long" with "java.lang.String".
   */
  private static String typeKey(Object value) {
    return value instanceof Date ? Date.class.getName() : value.getClass().getName();
  }
}
