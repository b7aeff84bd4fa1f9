/*
 * Rebuilds a recent-queries menu each time it is shown. It adds the open-file item, a separator
 * and up to ten recent resources with their names and icons. When the shell belongs to the main
 * window, it then adds another separator and an Open Query Manager item.
 */
package app.eldanex.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.model.ShareableResource;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class RecentQueriesMenuListener extends MenuAdapter {
    final Menu menu;
    final Shell shell;
    final LoadFileItem owner;

    RecentQueriesMenuListener(LoadFileItem owner, Menu menu, Shell shell) {
        this.owner = owner;
        this.menu = menu;
        this.shell = shell;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Every old item is disposed first, because this runs on each showing and entries would
        // otherwise pile up.
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items)
            item.dispose();

        owner.addOpenFileItem(menu);
        // At most ten resources are shown, in the order getRecentItems returns them; fewer
        // resources simply give fewer items.
        List<ShareableResource> sortedResources = owner.queryManager.getRecentItems()
                .stream().limit(10L).toList();

        // separator
        MenuUtil.addSeparatorIfNeeded(menu);

        // recent items
        sortedResources.forEach(resource -> {
            MenuItem item = new MenuItem(menu, SWT.NONE);
            item.setText(resource.getName());
            item.setImage(IconRegistry2.getIcon(resource.getIcon()));
            // Each item gets its own listener holding the resource it stands for.
            item.addSelectionListener(new ElementFilter(this, resource));
        });

        // The query-manager entry is added only when the shell belongs to the main window (has its menus).
        if (AppWindow.getInstance() != null && AppWindow.getInstance().getViewFor(shell) != null) {
            MenuUtil.addSeparatorIfNeeded(menu);
            // open query manager tab
            ActionMenuItem queryManagerItem = new ActionMenuItem(menu, SWT.NONE);
            queryManagerItem.setText("Open Query Manager");
            queryManagerItem.setImage(IconRegistry2.getIcon(GuiIcon.OpenQueryManager));
            queryManagerItem.addSelectionListener(new ObjectsSelectionListener(this));
        }

    }
}
