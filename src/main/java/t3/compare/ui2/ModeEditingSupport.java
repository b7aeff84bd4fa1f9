/*
 * Edits a rule's path mode through a read-only combo whose two entries are the labels of
 * ABSOLUTE_PATH and ANY_OCCURRENCE. getValue maps the rule's mode to combo index 0 or 1, and
 * setValue maps the chosen index back through PathMode.fromString on the same label, then
 * refreshes the row.
 */
package t3.compare.ui2;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import app.compare.FieldMatchRule;
import app.compare.PathMode;

public class ModeEditingSupport extends EditingSupport {
    /**
     * Entry order fixes the indices: position 0 is ABSOLUTE_PATH and position 1 is ANY_OCCURRENCE,
     * matching the numbers getValue returns.
     */
    private static final String[] modeLabels = {PathMode.ABSOLUTE_PATH.toString(), PathMode.ANY_OCCURRENCE.toString()};
    
    private final TableViewer tableViewer;

    public ModeEditingSupport(TableViewer tableViewer) {
        super(tableViewer);
        this.tableViewer = tableViewer;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return new ComboBoxCellEditor(tableViewer.getTable(), modeLabels, SWT.READ_ONLY | SWT.DROP_DOWN);
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        if (!(element instanceof FieldMatchRule)) {
            return 0;
        }

        FieldMatchRule rule0 = (FieldMatchRule) element;
        PathMode mode = rule0.matchType;

        if (mode == PathMode.ABSOLUTE_PATH) {
            return 0;
        } else if (mode == PathMode.ANY_OCCURRENCE) {
            return 1;
        }

        // Any other mode, including null, falls back to index 0, the ABSOLUTE_PATH entry.
        return 0;
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (!(element instanceof FieldMatchRule)) {
            return;
        }

        FieldMatchRule rule0 = (FieldMatchRule) element;

        Integer value1 = (Integer) value;
        rule0.matchType = PathMode.fromString(modeLabels[value1.intValue()]);

        tableViewer.update(element, null);
    }
}
