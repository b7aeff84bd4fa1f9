/*
 * Feeds a JFace tree viewer a two-level structure: the input collection supplies the top-level
 * rows, and each Privilege row expands into its actions.
 */
package t3.eldanex.gui.ac.roles;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.utils.role.Privilege;

/**
 * The logic for displaying the privilege actions.
 */
public class PrivilegeTreeContentProvider implements ITreeContentProvider {

  @Override
  public void dispose() {

  }

  @Override
  public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {

  }

  @Override
  public Object[] getElements(final Object inputElement) {

    // Any input that is not a Collection, including null, gives an empty tree rather than an
    // error.
    if (inputElement instanceof Collection) {

      return ((Collection<?>) inputElement).toArray();

    }

    return new Object[0];

  }

  @Override
  public Object[] getChildren(final Object parentElement) {

    if (parentElement instanceof Privilege) {

      return ((Privilege) parentElement).getActions().toArray();

    }

    return new Object[0];

  }

  @Override
  public Object getParent(final Object element) {

    // Returns null for every element, so the viewer cannot walk from an action up to its
    // privilege.
    return null;

  }

  @Override
  public boolean hasChildren(final Object element) {

    // A Privilege with an empty action list shows no expand arrow; every other kind of element is
    // a leaf.
    if (element instanceof Privilege) {

      return !((Privilege) element).getActions().isEmpty();

    }

    return false;

  }
}
