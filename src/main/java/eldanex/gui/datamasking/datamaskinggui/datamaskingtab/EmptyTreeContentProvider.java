/*
 * Feeds a tree viewer a flat list: the input's MaskedField array is the whole tree, and no element
 * has a parent or children.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Objects;

import org.eclipse.jface.viewers.ITreeContentProvider;

class EmptyTreeContentProvider implements ITreeContentProvider {
    final TypeTreePanel controller;
    EmptyTreeContentProvider(TypeTreePanel DataMod) {
        this.controller = DataMod;
    }
    @Override
    public Object[] getElements(Object inputElement) {
        // A null input shows an empty tree; any input that is not a MaskedField array fails with
        // ClassCastException.
        return Objects.requireNonNullElseGet((MaskedField[]) inputElement, () -> new Object[0]);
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
