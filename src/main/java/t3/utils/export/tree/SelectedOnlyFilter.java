package t3.utils.export.tree;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides unmarked ColumnDef rows while the field filter is active.
 */
class SelectedOnlyFilter extends ViewerFilter {

    FieldMappingEditor view;

    SelectedOnlyFilter(FieldMappingEditor view) {
        this.view = view;
    }


    @Override   // when only selected fields are shown, unmarked ones are filtered out
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (view.filtering) {
            // This applies at every level, so an unmarked parent also hides its marked children.
            return ((ColumnDef) element).isMarked();
        }
        return true;
    }
}
