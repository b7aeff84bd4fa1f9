/*
 * Lets the user pick a SQL type for a leaf field in the mapping tree. canEdit admits only named
 * leaves, getOptions offers every SqlType, and labelOf renders each one in the view's current SQL
 * format. currentValue reads the entry's mapping type, and applyValue stores a choice, redraws
 * that row and notifies the view.
 */
package t3.utils.export.tree;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;

import t3.veltavio.tosql.SqlType;

class TypeEditingSupport extends t3.utils.widgets.ViewerEditorBase {

    FieldMappingEditor view;
    CheckboxTreeViewer treeViewer;

    TypeEditingSupport(FieldMappingEditor view, ColumnViewer viewer, CheckboxTreeViewer treeViewer) {
        super(viewer);
        this.view = view;

        this.treeViewer = treeViewer;
    }

    @Override
    protected boolean canEdit(Object element) {
        SqlFieldEntry entry = (SqlFieldEntry) element;
        if (entry.hasChildren()) return false; // we don't allow editing group nodes types

        // Only leaves with a non-empty name are editable; a leaf whose name is null or "" returns
        // false.
        if (!Strings.isNullOrEmpty(entry.getFieldName())) {
            return true;
        }
        return false;
    }

    protected String formatType(SqlType type) {
        // The label depends on view.sqlFormat at call time, so the same type can read differently
        // after the format changes.
        return type.toNativeDisplayString(this.view.sqlFormat);
    }

    protected SqlType getType(Object element) {
        return ((SqlFieldEntry) element).getMapping().type;
    }

    protected void setType(Object element, SqlType type) {
        ((SqlFieldEntry) element).setMappingType(type);
        // A null property list makes the viewer refresh every label of this one row.
        treeViewer.update(element, null);

        // Passing the root lets listeners react to the changed mapping after the row is redrawn.
        view.onSelectionChanged.accept(view.rootNode);
    }

    protected SqlType[] getTypeOptions(Object element) {

        return SqlType.values();
    }

    @Override
    protected Object[] getOptions(Object element) {
        SqlType[] types = getTypeOptions(element);
        return types;
    }

    @Override
    protected void applyValue(Object element, Object value) {
        setType(element, (SqlType) value);
    }

    @Override
    protected Object currentValue(Object element) {
        return getType(element);
    }

    @Override
    protected String labelOf(Object value) {
        return formatType((SqlType) value);
    }
}
