/*
 * Read-only view of one column row, used by the label providers, the check-state provider and the
 * editing support.
 */
package t3.utils.export.sqlimport;

import app.utils.document.FieldType;
import t3.veltavio.schema.SqlType2;

public interface SqlColumnItem {
    boolean isEditable();
    boolean isSelected();
    boolean isPrimaryKey();
    String getColumnName();
    SqlType2 getTargetType();
    String getTargetName();
    FieldType getFieldType();
}
