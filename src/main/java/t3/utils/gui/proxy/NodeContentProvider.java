package t3.utils.gui.proxy;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.gui.preferences.SettingsNode;

/**
 * Tree content of the preferences: the input is the array of top-level nodes, and each node
 * gives its children.
 */
class NodeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        // The viewer's input must be an Object[] of top-level nodes; any other input fails with a
        // ClassCastException.
        return (Object[]) inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // Every element must be a SettingsNode; each call builds a new array from the children.
        return ((SettingsNode) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((SettingsNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((SettingsNode) element).hasChildren();
    }
}
