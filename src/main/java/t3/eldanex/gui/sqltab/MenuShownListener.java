/*
 * Rebuilds a menu from scratch each time it is shown. It disposes the old items, then adds
 * save-query-as, a separator if one is needed, save-file and save-file-as. With team sharing
 * enabled, it also adds a separator and a read-only folder item.
 */
package t3.eldanex.gui.sqltab;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuUtil;
import app.model.Resource2;
import app.utils.FeatureFlags;
import t3.utils.history.QueryFolderDialogs;

class MenuShownListener extends MenuAdapter {
    final Menu menu;
    final SqlTab owner;

    MenuShownListener(SqlTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Disposing every old item first stops repeated showings from piling up duplicate entries.
        MenuItem items[] = menu.getItems();
        for (MenuItem item : items) {
            item.dispose();
        }

        owner.addSaveQueryAsMenuItem(menu);
        MenuUtil.addSeparatorIfNeeded(menu);
        owner.addSaveFileMenuItem(menu);
        owner.addSaveFileAsMenuItem(menu);
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            new MenuItem(menu, SWT.SEPARATOR);
            // When getQuery returns null, the Optional hands null on as the resource instead of
            // calling getResource.
            QueryFolderDialogs.createReadOnlyItem(menu,
                    Optional.ofNullable((SqlBookmark) owner.getQuery()).map(Resource2::getResource).orElse(null),
                    SqlBookmark.queryTypeNames());
        }
    }
}
