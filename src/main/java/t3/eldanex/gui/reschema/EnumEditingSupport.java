package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.export.ConflictPolicy;

/**
 * Insertion mode column of the unit table: a drop-down of the conflict policies.
 */
class EnumEditingSupport extends EditingSupport {
    final ReschemaPane pane;
    /**
     * Combo item i is policies[i], so the combo index equals the enum ordinal.
     */
    private final ConflictPolicy[] policies = ConflictPolicy.values();

    EnumEditingSupport(ReschemaPane pane, ColumnViewer viewer) {
        super(viewer);
        this.pane = pane;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // The labels are built per edit, in values() order, to keep index and ordinal aligned.
        String[] items = new String[policies.length];
        for (int i = 0; i < policies.length; i++) {
            items[i] = policies[i].toLongDescription();
        }
        return new ComboBoxCellEditor((Composite) getViewer().getControl(), items, SWT.READ_ONLY);
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof TabBinding;
    }

    @Override
    protected Object getValue(Object element) {
        // The combo editor takes the item index; the ordinal gives it because the items follow
        // values() order.
        return ((TabBinding) element).getUnit().getInsertionMode().ordinal();
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        // ComboBoxCellEditor yields -1 when no item is chosen; the mode is then left unchanged.
        if (index < 0) {
            return;
        }
        MigrationUnit unit = ((TabBinding) element).getUnit();
        // An unchanged choice skips the refresh and does not mark the pane dirty.
        if (unit.getInsertionMode() != policies[index]) {
            unit.setInsertionMode(policies[index]);
            getViewer().update(element, null);
            pane.markDirty();
        }
    }
}
