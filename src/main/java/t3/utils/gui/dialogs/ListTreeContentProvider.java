package t3.utils.gui.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows a flat list in a tree viewer: every element is a root and no element has children or a
 * parent.
 */
class ListTreeContentProvider
  implements ITreeContentProvider
{
  final FieldChooserDialog owner;

  ListTreeContentProvider(FieldChooserDialog owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IContentProvider#dispose()
   */
  public void dispose() {
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
   */
  public Object[] getElements(Object inputElement) {
    // Any input that is not a List, including null, yields an empty tree.
    if (inputElement instanceof List)
    {
      List<?> list = (List<?>)inputElement;
      // The viewer gets an array copy of the list at this moment. Later changes to the list show
      // only after the viewer refreshes.
      return list.toArray();
    }

    return new Object[0];
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
   */
  public Object[] getChildren(Object parentElement) {
    // list has no children
    return new Object[0];
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
   */
  public Object getParent(Object element) {
    // list elements have no parent
    return null;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
   */
  public boolean hasChildren(Object element) {
    // list has no children
    return false;
  }

  /** {@inheritDoc} */
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
  }
}
