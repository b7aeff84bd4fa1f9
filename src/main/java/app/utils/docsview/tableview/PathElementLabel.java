/*
 * Cell value that shows a path element's name as plain text with its field type, or a null type
 * when the element has none; it reports no column.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.StyledString;

import app.utils.docsview.PathElement;
import app.utils.document.FieldType;
import app.utils.gui.StyledCellValue;

class PathElementLabel extends StyledCellValue {

  final PathElement column;
  final DrillDownLevel table;

  PathElementLabel(DrillDownLevel table, PathElement column) {
    this.table = table;
    this.column = column;
  }

  @Override
  public String getText() {
    return this.column.getName();
  }

  @Override
  public StyledString getStyledText() {
    // A null name becomes an empty styled string.
    return new StyledString(Strings.nullToEmpty(this.getText()));
  }

  @Override
  public FieldType getFieldType() {
    return this.column.getFieldType().orElse(null);
  }

  @Override
  public DrillDownLevel getColumn() {
    return null;
  }
}
