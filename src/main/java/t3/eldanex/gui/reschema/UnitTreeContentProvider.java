/*
 * Gives a JFace tree its root nodes from an array passed as input, and reads children, parents and
 * child flags from the TreeNode objects.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.eldanex.gui.schema.tree.RootNode;
import t3.eldanex.gui.schema.tree.TreeNode;

class UnitTreeContentProvider implements ITreeContentProvider {
    final ReschemaPanel unitTab;

    UnitTreeContentProvider(ReschemaPanel unitTab) {
        this.unitTab = unitTab;
    }

    public Object[] getElements(Object inputElement) {
        // The viewer input must be a RootNode array, and those roots are the top-level elements.
        return ((RootNode[]) inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        TreeNode p = (TreeNode) parentElement;
        return p.getChildren().toArray();
    }

    public Object getParent(Object element) {
        TreeNode c = (TreeNode) element;
        return c.getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        TreeNode c = (TreeNode) element;
        return c.hasChildren();
    }
}
