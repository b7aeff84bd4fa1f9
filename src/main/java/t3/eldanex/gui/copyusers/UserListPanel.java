/*
 * Rebuilds the user list's context menu each time it opens, so item states match the current
 * selection. One computePermissions call yields the flags that enable Edit, Drop, Copy, Grant
 * Roles and Revoke Role. Paste depends instead on the static UsersTab.copiedUsers, and Refresh is
 * never disabled. Each item's listener is given this panel, which exposes the tab as view.
 */
package t3.eldanex.gui.copyusers;

import java.util.Map;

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
 * Fills the context menu of the user list.
 */
class UserListPanel extends MenuAdapter {

    final UsersTab view;

    final Menu menu;

    UserListPanel(UsersTab view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Old items are disposed first so that each show starts from an empty menu.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        // Each key read below must map to a non-null Boolean, since the cast result is unboxed for
        // setEnabled.
        Map m = view.computePermissions();

        ActionMenuItem editItem = new ActionMenuItem(menu, SWT.NONE);
        editItem.setText("Edit...");
        editItem.setAccelerator(SWT.CR);
        editItem.setEnabled((Boolean)m.get("allow_edit"));
        editItem.addSelectionListener(new SaveButtonListener(this));

        ActionMenuItem dropItem = new ActionMenuItem(menu, SWT.NONE);
        dropItem.setText("Drop");
        ShortcutBinder.setMenuAccelerator(dropItem, ShortcutAction2.GENERAL_REMOVE_ITEM);
        dropItem.setEnabled((Boolean)m.get("allow_drop"));
        dropItem.addSelectionListener(new DropItemListener(this));

        ActionMenuItem copyItem = new ActionMenuItem(menu, SWT.NONE);
        // selectForm gets true for 0 or 1 selected tree items and false for 2 or more.
        copyItem.setText("Copy "+ TextUtils2.selectForm("User", view.userTree.getSelection().length < 2));
        copyItem.setAccelerator(SWT.MOD1+'C');
        copyItem.setEnabled((Boolean)m.get("copy_user"));
        copyItem.addSelectionListener(new ResetPanelSelectionListener(this));

        ActionMenuItem pasteItem = new ActionMenuItem(menu, SWT.NONE);
        // UsersTab.copiedUsers is static; paste is enabled only while it holds at least one user.
        pasteItem.setText("Paste "+ TextUtils2.selectForm("User", UsersTab.copiedUsers.size() < 2));
        pasteItem.setAccelerator(SWT.MOD1+'V');
        pasteItem.setEnabled(!UsersTab.copiedUsers.isEmpty());
        pasteItem.addSelectionListener(new ManageRolesListener(this));

        ActionMenuItem grantItem = new ActionMenuItem(menu, SWT.NONE);
        grantItem.setText("Grant Roles...");
        grantItem.setEnabled((Boolean)m.get("allow_grant"));
        grantItem.addSelectionListener(new ParentSelectionHandler(this));

        ActionMenuItem revokeItem = new ActionMenuItem(menu, SWT.NONE);
        revokeItem.setText("Revoke Role");
        revokeItem.setEnabled((Boolean)m.get("allow_revoke"));
        ShortcutBinder.setMenuAccelerator(revokeItem, ShortcutAction2.GENERAL_REMOVE_ITEM);
        revokeItem.addSelectionListener(new ParentRefreshListener(this));

        // Refresh carries no permission flag and stays enabled whatever is selected.
        ActionMenuItem refreshItem = new ActionMenuItem(menu, SWT.NONE);
        refreshItem.setText("Refresh");
        refreshItem.addSelectionListener(new RefreshPanelSelectionListener(this));
    }
}
