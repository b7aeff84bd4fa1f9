/*
 * Supplies tree content to a JFace viewer: a LinkedList input gives the top-level rows, and each
 * OperationNode supplies its own children, parent and has-children flag.
 */
package t3.utils.operations.ui;

import java.util.LinkedList;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.ops.OperationNode;

class OperationTreeContentProvider implements ITreeContentProvider {
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof LinkedList) {
            return ((LinkedList) inputElement).toArray();
        }

        // Any other input, including null, yields no rows instead of failing.
        return new Object[0];
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof OperationNode) {
            return ((OperationNode) parentElement).getChildren();
        }

        // Elements that are not OperationNode are treated as leaves.
        return new Object[0];
    }

    public Object getParent(Object element) {
        if (element instanceof OperationNode) {
            return ((OperationNode) element).getParent();
        }

        // Such elements also report no parent, so the viewer treats them as roots.
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element instanceof OperationNode) {
            return ((OperationNode) element).hasChildren();
        }

        return false;
    }

}
