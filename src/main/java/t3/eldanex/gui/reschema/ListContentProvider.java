/*
 * Flat content provider for a tree viewer. The input must be a List whose items become the
 * top-level rows; no row has children or a parent, so the viewer shows a single-level list.
 */
package t3.eldanex.gui.reschema;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

class ListContentProvider implements ITreeContentProvider {
    final ReschemaPane controller;

    ListContentProvider(ReschemaPane controller) {
        this.controller = controller;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // An input that is not a List fails this cast.
        final List list = (List) inputElement;

        return list.toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
