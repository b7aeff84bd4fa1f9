/*
 * Labels each export object reference as "Default" or "Custom", depending on whether it uses the
 * default type.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class DefaultLabelProvider extends ColumnLabelProvider {
    final SqlTypeEditorDialog owner;

    DefaultLabelProvider(SqlTypeEditorDialog owner) {
        this.owner = owner;
    }
    @Override
    public String getText(Object element) {
        // Any other element, including null, gets an empty label.
        if (!(element instanceof t3.utils.sqlexport.ExportObjectRef)) {
            return "";
        }
        t3.utils.sqlexport.ExportObjectRef model = (t3.utils.sqlexport.ExportObjectRef) element;
        return model.isDefaultType() ? "Default" : "Custom";
    }

}
