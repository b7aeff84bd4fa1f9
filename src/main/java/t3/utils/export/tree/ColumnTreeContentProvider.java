/*
 * Feeds a JFace tree viewer with SqlFieldEntry nodes. The viewer input must itself be a
 * SqlFieldEntry array, whose elements become the top-level rows, and every method below casts its
 * argument to SqlFieldEntry.
 */
package t3.utils.export.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;

class ColumnTreeContentProvider implements ITreeContentProvider {

    FieldMappingEditor view;

    ColumnTreeContentProvider(FieldMappingEditor view) {
        this.view = view;
    }


    @Override
    public Object[] getElements(Object inputElement) {
        // A viewer input of any other type fails here with a ClassCastException.
        return (SqlFieldEntry[]) inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return ((SqlFieldEntry) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((SqlFieldEntry) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((SqlFieldEntry) element).hasChildren();
    }
}
