/*
 * Feeds a JFace tree viewer with CsvFieldEntry nodes. The input must be a CsvFieldEntry array,
 * whose elements become the top-level rows, and children, parent and hasChildren come straight
 * from each entry.
 */
package t3.utils.export.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;

class FieldTreeContentProvider implements ITreeContentProvider {

    TreeLoader model;

    FieldTreeContentProvider(TreeLoader model) {
        this.model = model;
    }


    @Override
    public Object[] getElements(Object inputElement) {
        // A viewer input of any other type fails here with a ClassCastException.
        return (CsvFieldEntry[]) inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return ((CsvFieldEntry) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((CsvFieldEntry) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((CsvFieldEntry) element).hasChildren();
    }
}
