/*
 * Lets a tree cell edit the requested column name of a column mapping. Only AbstractColumnMapping
 * elements that are not ignored can be edited, and every other element stays read-only.
 */
package t3.eldanex.gui.migration;

import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import app.utils.TextUtils2;
import app.utils.sqlexport.mongomappings.AbstractColumnMapping;
import t3.utils.widgets.TextEditingSupport;

class MappingTreeEditingSupport extends TextEditingSupport {

    public MappingTreeEditingSupport(TreeViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean canEdit(Object element) {
        if (element instanceof AbstractColumnMapping) {
            return !((AbstractColumnMapping)element).isIgnored();
        }
        return false;
    }

    @Override
    protected Object getValue(Object element) {
        // The cast holds because canEdit admits only AbstractColumnMapping elements.
        return ((AbstractColumnMapping)element).getRequestedColumnName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        AbstractColumnMapping mapping = (AbstractColumnMapping)element;
        // The name is written only for a String that differs from the current one, so confirming
        // an unchanged value leaves the mapping untouched.
        if (value instanceof String && !Objects.equals(value, mapping.getRequestedColumnName())) {
            mapping.setRequestedColumnName(TextUtils2.toStringOrEmpty(value));
        }
    }
}
