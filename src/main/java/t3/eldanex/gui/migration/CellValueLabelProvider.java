/*
 * Supplies the cell text and colours for one SQL column in a SqlColumnsTable. The text comes from
 * the row's value map, looked up by column. The foreground marks primary-key and deleted columns.
 * The background highlights the column that the panel has selected.
 */
package t3.eldanex.gui.migration;

import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.veltavio.tosql.SqlValue;

class CellValueLabelProvider extends ColumnLabelProvider {
    private final t3.utils.sqlexport.model.ColumnRef column;
    private final Color primaryColor;
    private final Color secondaryColor;
    private final Color selectedColor;
    final SqlColumnsTable panel;

    public CellValueLabelProvider(SqlColumnsTable panel, t3.utils.sqlexport.model.ColumnRef column, Color foregroundColor, Color deletedColor, Color selectionColor) {
        this.panel = panel;
        this.column = column;

        this.primaryColor = foregroundColor;
        this.secondaryColor = deletedColor;
        this.selectedColor = selectionColor;
    }


    @Override
    public String getText(Object element) {
        if (element instanceof t3.utils.sqlexport.model.Row) {
            Map<t3.utils.sqlexport.model.ColumnRef, t3.utils.sqlexport.model.ColumnIndex> data = ((t3.utils.sqlexport.model.Row) element).getValues();
            t3.utils.sqlexport.model.ColumnIndex value = data.get(column);
            // A row with no entry for this column and an entry holding no value both display as
            // "(null)".
            String result = "(null)";
            if (value != null && value.getValue() != null) {
                SqlValue sqlValue = value.getValue();
                if (sqlValue.getValue() instanceof byte[]) {
                    byte[] recValue = (byte[]) sqlValue.getValue();
                    // short binary values are shown as hex, longer ones only by size
                    if (recValue.length <= 64) {
                        // Hex encoding is lowercase, two characters per byte, so a 64-byte value
                        // becomes 128 characters; a 65-byte value shows as "(65 bytes)" instead.
                        result = new String(Hex.encodeHex((byte[]) sqlValue.getValue(), true));
                    } else {
                        result = "(" + recValue.length + " bytes)";
                    }
                } else {
                    // Non-binary values use the ColumnIndex's own toString, not the inner
                    // SqlValue's.
                    result = value.toString();
                }
            }
            return result;
        }
        // Elements that are not rows fall back to the standard label text.
        return super.getText(element);
    }

    /**
     * A primary key takes precedence, so a deleted primary-key column still gets the primary
     * colour. A column is deleted once its table no longer holds it under its name.
     */
    @Override
    public Color getForeground(Object element) {
        if (column.isPrimaryKey()) {
            return primaryColor;
        } else if (column.getTable().getColumn(column.getName()) != column) {
            return secondaryColor;
        }
        // Columns that are neither primary key nor deleted keep the default foreground.
        return super.getForeground(element);
    }

    @Override
    public Color getBackground(Object element) {
        // The panel's selectedColumn is read each time a cell is labelled and compared by
        // identity, not by equals.
        if (panel.selectedColumn == column) {
            return selectedColor;
        }
        return super.getBackground(element);
    }
}
