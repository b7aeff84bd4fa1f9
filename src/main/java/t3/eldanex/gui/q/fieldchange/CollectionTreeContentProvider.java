/*
 * Adapts a DocumentField hierarchy to a JFace tree viewer. The viewer input must be a
 * DocumentField array whose entries become the roots, and each field's own children, parent link
 * and hasChildren flag drive expansion. Any other input or element type ends in a
 * ClassCastException.
 */
package t3.eldanex.gui.q.fieldchange;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocumentField;

class CollectionTreeContentProvider implements ITreeContentProvider {
    final ChangeSourceDialog owner;

    CollectionTreeContentProvider(ChangeSourceDialog owner) {
        this.owner = owner;
    }

    public Object[] getElements(Object inputElement) {
        DocumentField[] root = (DocumentField[]) inputElement;
        return root;
    }

    public Object[] getChildren(Object parentElement) {
        DocumentField field = (DocumentField) parentElement;
        return field.getChildren().toArray();
    }

    public Object getParent(Object element) {
        return ((DocumentField) element).getParent();
    }

    public boolean hasChildren(Object element) {
        DocumentField field = (DocumentField) element;
        return field.hasChildren();
    }

}
