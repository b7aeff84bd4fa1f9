/*
 * Renders the type column: leaf SqlFieldEntry rows show getMappingName(), while group rows and any
 * element of another type get an empty string.
 */
package t3.utils.export.tree;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class TypeLabelProvider extends ColumnLabelProvider {

    FieldMappingEditor view;

    TypeLabelProvider(FieldMappingEditor view) {
        this.view = view;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof SqlFieldEntry) {
            SqlFieldEntry e = (SqlFieldEntry) element;
            if (e.hasChildren()) return "";
            return e.getMappingName();
        }

        return "";
    }
}
