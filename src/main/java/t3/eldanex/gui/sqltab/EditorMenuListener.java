package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuUtil;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Adds the run and explain actions and the load/save entries to the SQL editor's context menu
 * each time it is shown; the editor rebuilds its own items before this runs.
 */
class EditorMenuListener extends MenuAdapter {
    final SqlTab owner;
    final Menu menu;

    EditorMenuListener(SqlTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Keeps these entries apart from the editor's own items, which are already in the menu.
        MenuUtil.addSeparatorIfNeeded(menu);
        // The actions use ActionMenuItem; the load and save entries are added by the tab itself.
        MenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText("Run SQL statement");
        item.setImage(IconRegistry2.getIcon(GuiIcon.Run));
        ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR);
        item.addSelectionListener(new PanelRunSelectionAdapter(this));

        item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText("Explain SQL statement");
        item.setImage(IconRegistry2.getIcon(GuiIcon.Explain));
        ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR);
        item.addSelectionListener(new PanelExplainSelectionAdapter(this));

        // Splits the run and explain actions from the load and save entries.
        new MenuItem(menu, SWT.SEPARATOR);
        owner.addLoadQueryMenuItem(menu);
        owner.addLoadFileMenuItem(menu);
        owner.addSaveQueryMenuItem(menu);
    }
}
