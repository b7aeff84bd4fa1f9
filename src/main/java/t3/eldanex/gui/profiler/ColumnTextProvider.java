/*
 * Supplies the cell text for one profiler column from a row document's child field, rounding
 * numbers and appending a millisecond unit for duration columns.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.TextUtils2;
import t3.eldanex.gui.profiler.flags.SlowQueryColumn;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;

class ColumnTextProvider extends ColumnLabelProvider {
  final SlowQueryColumn column;
  final DocumentsPanel owner;

  ColumnTextProvider(DocumentsPanel owner, SlowQueryColumn column) {
    this.owner = owner;
    this.column = column;
  }

  @Override
  public String getText(Object element) {
    if (!(element instanceof DocumentField2)) {
      return "";
    }

    // An element that is not a document, or a row lacking this column's field, shows an empty
    // cell.
    if (null == ((DocumentField2) element).getChild(column.getFieldName())) {
      return "";
    }

    DocumentField docVal = ((DocumentField2) element).getChild(column.getFieldName());

    Object value = docVal.getValue();

    if (value instanceof Double) {
      Double doubleVal = ((Double) value).doubleValue();
      // Math.round rounds half up to a long, e.g. 152.5 becomes "153 ms" in a duration column and
      // "153" elsewhere.
      return SlowQueryColumn.durationColumns().contains(column) ? Math.round(doubleVal) + " ms" : String.valueOf(Math.round(doubleVal));
    }

    if (value instanceof Integer) {
      Integer intVal = ((Integer) value).intValue();
      return SlowQueryColumn.durationColumns().contains(column) ? intVal + " ms" : String.valueOf(intVal);
    }

    // Other values use the panel's converter text, cut to at most 256 characters before any unit
    // is added.
    StringBuilder text = new StringBuilder(TextUtils2.truncate(owner.converter.getDisplayValue(docVal), 256));

    if (SlowQueryColumn.durationColumns().contains(column)) {
      text.append(" ms");
    }

    return text.toString();
  }
}
