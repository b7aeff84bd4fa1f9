/*
 * Rebuilds the role table's context menu each time it is shown, so labels and enabled states
 * follow the current selection. Every item's listener is given this page, which exposes the owning
 * RolesTab as owner. Copied roles sit in the static RolesTab.userSelection, so Paste reflects
 * copies shared by every RolesTab instance.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.TextUtils2;
import app.utils.gui.ActionMenuItem;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;

/**
 * Fills the context menu of the role table.
 */
class PasswordPage extends MenuAdapter {

    final RolesTab owner;

    final Menu menu;

    PasswordPage(RolesTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Old items are disposed first; otherwise each show would append another full set.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        if (owner.roleTable.getSelection() == null)
            return;

        String label = owner.editButtonLabel();

        ActionMenuItem editItem = new ActionMenuItem(menu, SWT.NONE);
        // An empty label from editButtonLabel leaves a disabled placeholder item instead.
        if (label.isEmpty()) {
            editItem.setText("Edit...");
            editItem.setEnabled(false);
        }
        else
            editItem.setText(label);

        editItem.setAccelerator(SWT.CR);
        editItem.addSelectionListener(new RefreshOnSelectListener(this));

        ActionMenuItem copyItem = new ActionMenuItem(menu, SWT.NONE);
        // The flag passed to selectForm is true for 0 or 1 selected roles and false for 2 or more.
        copyItem.setText("Copy "+ TextUtils2.selectForm("role", ((IStructuredSelection) owner.roleViewer.getSelection()).size() < 2));
        copyItem.setAccelerator(SWT.MOD1+'C');
        copyItem.setEnabled(owner.isAllUserSelection());
        copyItem.addSelectionListener(new CopyItemListener(this));

        ActionMenuItem pasteItem = new ActionMenuItem(menu, SWT.NONE);
        pasteItem.setText("Paste "+ TextUtils2.selectForm("role", RolesTab.userSelection.size() < 2));
        pasteItem.setAccelerator(SWT.MOD1+'V');
        // Paste is enabled only while that static selection holds at least one role.
        pasteItem.setEnabled(!RolesTab.userSelection.isEmpty());
        pasteItem.addSelectionListener(new ResetPageSelectionListener(this));

        ActionMenuItem removeItem = new ActionMenuItem(menu, SWT.NONE);
        removeItem.setText("Remove");
        ShortcutBinder.setMenuAccelerator(removeItem, ShortcutAction2.GENERAL_REMOVE_ITEM);
        removeItem.setEnabled(owner.allSelectedAreUser());
        removeItem.addSelectionListener(new ParentUpdateListener(this));
    }
}
