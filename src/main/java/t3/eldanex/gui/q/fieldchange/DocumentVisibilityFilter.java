/*
 * Hides rows in the change-source dialog's tree. With the owner's filterActive flag clear, every
 * element passes; otherwise only fields whose matchesFilter is true remain. JFace applies the
 * filter when the viewer refreshes.
 */
package t3.eldanex.gui.q.fieldchange;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocumentField;

// Filter that shows only matching fields while filtering is active
class DocumentVisibilityFilter extends ViewerFilter {
    final ChangeSourceDialog owner;

    DocumentVisibilityFilter(ChangeSourceDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (!owner.filterActive) {
            return true;
        } else {
            DocumentField workingField = (DocumentField) element;
            return workingField.matchesFilter();
        }
    }
}
