/*
 * Rebuilds the privilege tree's context menu each time it opens, so each item's enabled state
 * follows the current tree selection and the panel's mode. Edit and remove apply only to a single
 * selected Privilege and stay disabled in view mode. Explain needs a single selected
 * PrivilegeAction, which is a child node of the tree. Each item's listener is given this object
 * and reaches the panel through its dialog field.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import t3.utils.role.PrivilegeAction;
import t3.utils.role.Privilege;

/**
 * The menu listener for the tree of privileges.
 */
class PrivilegeMenuListener extends MenuAdapter {

  final Menu menu;
  final RolesPanel dialog;

  PrivilegeMenuListener(final RolesPanel dialog, final Menu menu) {
    super();
    this.dialog = dialog;
    this.menu = menu;
  }

  @Override
  public void menuShown(final MenuEvent event) {

    // Items from the previous opening are disposed first; without this, every opening would append
    // another full set of items.
    for (final MenuItem item : menu.getItems()) {
      item.dispose();
    }

    final IStructuredSelection selected = (IStructuredSelection) dialog.privilegeViewer.getSelection();

    final ActionMenuItem editPrivilege = new ActionMenuItem(menu, SWT.NONE);
    editPrivilege.setText("Edit Privilege...");
    // Enabled only outside view mode and only when exactly one row is selected and it is a
    // Privilege, not one of its action children; two selected rows, or one action row, leave the
    // item greyed out.
    editPrivilege.setEnabled(
        (!dialog.mode.equals(DialogMode.VIEW_2_6))
        && (selected.size() == 1)
        && (selected.getFirstElement() instanceof Privilege));
    editPrivilege.setAccelerator(SWT.CR);
    editPrivilege.addSelectionListener(new EditPrivilegeListener(this));

    final ActionMenuItem removePrivilege = new ActionMenuItem(menu, SWT.NONE);
    removePrivilege.setText("Remove Privilege");
    // Uses the same three conditions as the edit item, so the two are always enabled or disabled
    // together.
    removePrivilege.setEnabled(
        (!dialog.mode.equals(DialogMode.VIEW_2_6))
        && (selected.size() == 1)
        && (selected.getFirstElement() instanceof Privilege));
    ShortcutBinder.setMenuAccelerator(removePrivilege, ShortcutAction2.GENERAL_REMOVE_ITEM);
    removePrivilege.addSelectionListener(new RemovePrivilegeListener(this));

    new MenuItem(menu, SWT.SEPARATOR);

    final ActionMenuItem explainAction = new ActionMenuItem(menu, SWT.NONE);
    explainAction.setText("Explain Action");
    // Unlike the two items above, this one ignores the mode, so it also works in view mode, but it
    // needs an action row rather than a privilege row.
    explainAction.setEnabled((selected.size() == 1) && (selected.getFirstElement() instanceof PrivilegeAction));
    // The listener receives the selection as it was read when the menu opened.
    explainAction.addSelectionListener(new ExplainActionListener(this, selected));

  }

}
