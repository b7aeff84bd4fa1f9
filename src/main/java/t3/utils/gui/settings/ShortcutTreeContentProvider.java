/*
 * Supplies a JFace tree of shortcut categories and actions from the keymap editor. The roots are
 * the categories with no parent, and a category's children are its subcategories followed by its
 * visible actions.
 */
package t3.utils.gui.settings;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutCategory;

public class ShortcutTreeContentProvider implements ITreeContentProvider {

  final KeymapEditor owner;

  public ShortcutTreeContentProvider(final KeymapEditor owner) {

    this.owner = owner;
  }

  @Override
  public Object[] getChildren(final Object parentElement) {

    if (parentElement instanceof ShortcutCategory) {

      // Matching uses identity, so a child appears only under the exact category instance it
      // refers to; subcategories come before actions in the result.
      return ArrayUtils.addAll(
          owner.getCategories()
              .stream()
              .filter(k -> k.getParent() == parentElement)
              .toArray(),

          owner.getVisibleActions().stream()
              .filter(p -> p.getCategory() == parentElement)
              .toArray());

    } else {
      return new Object[0];
    }
  }

  @Override
  public Object getParent(final Object element) {

    if (element instanceof ShortcutAction2) {
      return ((ShortcutAction2) element).getCategory();

    } else if (element instanceof ShortcutCategory) {
      return ((ShortcutCategory) element).getParent();

    } else return null;
  }

  @Override
  public boolean hasChildren(final Object element) {

    // Every category reports children even when it is empty, so an empty category may still show
    // an expander; actions are always leaves.
    return element instanceof ShortcutCategory;
  }

  @Override
  public Object[] getElements(final Object inputElement) {

    return owner.getCategories()
        .stream()
        .filter(k -> k.getParent() == null)
        .toArray(ShortcutCategory[]::new);
  }
}
