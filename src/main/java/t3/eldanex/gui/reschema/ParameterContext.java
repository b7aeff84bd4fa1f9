/*
 * Tree content provider over document fields. The viewer input is an array of top-level fields.
 * Children, parent and child presence are read straight from each DocumentField.
 */
package t3.eldanex.gui.reschema;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocumentField;

class ParameterContext implements ITreeContentProvider {
    final ReschemaPanel controller;

    ParameterContext(ReschemaPanel controller) {
        this.controller = controller;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be a DocumentField array. It is returned as it is, so that array itself
        // is the list of root rows.
        DocumentField[] children = (DocumentField[]) inputElement;

        return children;
    }

    public Object[] getChildren(Object parentElement) {
        DocumentField parentField = (DocumentField) parentElement;
        List children = parentField.getChildren();

        // getChildren returns a raw List, which is copied to an array here because the viewer
        // expects an Object array.
        return children.toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((DocumentField) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        DocumentField field = (DocumentField) element;
        return field.hasChildren();
    }

}
