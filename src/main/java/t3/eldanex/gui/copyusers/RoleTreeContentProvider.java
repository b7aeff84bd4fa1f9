/*
 * Feeds a JFace tree from a Collection of roles: the collection's items are the top-level nodes,
 * and each Role's privileges are its children. Any other input or element yields an empty array.
 */
package t3.eldanex.gui.copyusers;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.utils.role.Role;

/**
 * Supplies roles and their children to a tree viewer.
 */
public class RoleTreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Collection)
            return ((Collection) inputElement).toArray();
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof Role)
            return ((Role) parentElement).getPrivileges().toArray();

        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        // A null parent means the viewer cannot find a node's parent on its own.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Matches getChildren, so a role with no privileges shows no expand arrow.
        if (element instanceof Role)
            return !((Role) element).getPrivileges().isEmpty();
        return false;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }
}
