/*
 * Presents a DocumentField tree to a JFace viewer. The input is cast to a DocumentField array that
 * supplies the top-level rows, and each field supplies its own children, parent and expandability.
 * A non-array input or a non-field element ends in a ClassCastException.
 */
package t3.eldanex.gui.q.fieldchange;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocumentField;

class DocumentTreeContentProvider implements ITreeContentProvider {
    final DialogOwner owner;

    DocumentTreeContentProvider(DialogOwner owner) {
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
