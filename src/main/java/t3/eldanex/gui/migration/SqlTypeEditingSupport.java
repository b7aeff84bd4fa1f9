/*
 * Lets a row of the SQL type editor dialog pick any SqlType for its object; rows marked as default
 * types cannot be edited. After a change, the object's custom string is dropped if it equals the
 * new type's display form for the database selected in the dialog, and then the dialog's table is
 * refreshed.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.veltavio.tosql.SqlType;
import t3.utils.sqlexport.ExportObjectRef;
import t3.utils.widgets.ViewerEditorBase;

/**
 * Cell editor for SQL types.
 *
 */
class SqlTypeEditingSupport extends ViewerEditorBase {
    final SqlTypeEditorDialog dialog;
    
    SqlTypeEditingSupport(SqlTypeEditorDialog dialog, ColumnViewer viewer) {
        super(viewer);
        this.dialog = dialog;
    }
    
    @Override
    protected boolean canEdit(Object element) {
        return !((ExportObjectRef) element).isDefaultType();
    }

    protected String typeName(SqlType type) {
        // Options show as enum constant names.
        return type.name();
    }

    protected SqlType sqlTypeOf(Object element) {
        return ((ExportObjectRef) element).getObject().getSqlType();
    }

    protected void applySqlType(Object element, SqlType type) {
        ExportObjectRef ref = (ExportObjectRef) element;
        ref.getObject().setSqlType(type);
        // Example: a custom string that matches the new type's rendering for the selected database
        // adds nothing, so it is cleared; a custom string that differs is kept.
        if (ref.getObject().hasCustomString() && ref.getObject().getSqlType().toNativeDisplayString(dialog.databaseCombo.getSelectedItem())
                .equals(ref.getObject().getCustomString())) {
            ref.getObject().clearCustomString();
        }
        dialog.tableViewer.refresh();
    }

    protected SqlType[] sqlTypeChoices(Object element) {
        // Every SqlType constant is offered, whatever the row.
        return SqlType.values();
    }

    @Override
    protected Object[] getOptions(Object element) {
        return sqlTypeChoices(element);
    }

    @Override
    protected void applyValue(Object element, Object value) {
        applySqlType(element, (SqlType) value);
    }

    @Override
    protected Object currentValue(Object element) {
        return sqlTypeOf(element);
    }

    @Override
    protected String labelOf(Object element) {
        return typeName((SqlType) element);
    }

}
