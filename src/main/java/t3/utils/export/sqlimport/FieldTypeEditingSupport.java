/*
 * Offers the Mongo type choices for SQL column rows. The options come from
 * SqlFieldTypes.fieldTypes, the current value is the row's field type, and UNDEFINED is shown as
 * Autodetect. Applying a choice sets the row's type, then has the host tab rebuild its field specs
 * and mark itself dirty.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnViewer;

import app.utils.document.FieldType;
import app.veltavio.SqlFieldTypes;
import t3.utils.widgets.ViewerEditorBase;

class FieldTypeEditingSupport extends ViewerEditorBase {
    final SqlImportTab host;

    FieldTypeEditingSupport(SqlImportTab host, ColumnViewer viewer) {
        super(viewer);
        this.host = host;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Editability is decided by the row; SqlColumnEntry rows return true.
        return ((SqlColumnItem)element).isEditable();
    }

    protected String formatType(FieldType type) {
        if (type == FieldType.UNDEFINED)
            return "Autodetect";
        return type.toString();
    }

    protected FieldType getFieldType(Object value) {
        return ((SqlColumnItem)value).getFieldType();
    }

    @Override
    protected void applyValue(Object element, Object value) {
        // Only SqlColumnEntry rows are changed; other row kinds are ignored without touching the
        // host. The type must be set before updateFieldsFromSchema, which builds the specs from
        // the rows.
        if (element instanceof SqlColumnEntry) {
            ((SqlColumnEntry)element).setFieldType((FieldType) value);
            host.updateFieldsFromSchema();
            host.markDirty();
        }
    }

    protected FieldType[] getFieldTypes(Object value) {
        return (FieldType[]) SqlFieldTypes.fieldTypes.toArray(new FieldType[0]);
    }

    @Override
    protected Object[] getOptions(Object element) {
        return getFieldTypes(element);
    }

    @Override
    protected Object currentValue(Object element) {
        return getFieldType(element);
    }

    @Override
    protected String labelOf(Object element) {
        return formatType((FieldType) element);
    }

}
