/*
 * Rebuilds the script editor's right-click menu each time it opens: the old items are disposed,
 * the owning editor adds its save entries, and a separator plus a read-only folder item follow
 * when Team Sharing is enabled.
 */
package t3.eldanex.gui.intellishell;

import java.util.Optional;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuUtil;
import app.utils.FeatureFlags;
import t3.utils.history.QueryFolderDialogs;

/**
 * Context menu for the IntelliShell script editor, rebuilt each time it is shown.
 * Adds the Team Sharing items when that feature is enabled.
 */
class EditorContextMenu extends MenuAdapter {
  final Menu menu;
  final boolean withActions;
  final IntelliShellEditor owner;

  EditorContextMenu(IntelliShellEditor editor, Menu contextMenu, boolean actions) {
    this.owner = editor;
    this.menu = contextMenu;
    this.withActions = actions;
  }

  @Override
  public void menuShown(MenuEvent e) {
    // Disposing every existing item first keeps repeated openings from piling up duplicate
    // entries.
    MenuItem[] children = this.menu.getItems();
    MenuItem[] items = children;
    int count = children.length;

    for(int i = 0; i < count; ++i) {
      MenuItem item = items[i];
      item.dispose();
    }

    if (this.withActions) {
      this.owner.addSaveScriptAsMenu(this.menu);
      MenuUtil.addSeparator(this.menu);
      this.owner.addSaveFileMenu(this.menu);
    }

    this.owner.addSaveFileAsMenu(this.menu);
    if (FeatureFlags.TEAM_SHARING.isEnabled()) {
      // SWT style 2 is a separator; the read-only item gets the current query's resource, or null
      // when the view holds no query.
      new MenuItem(this.menu, 2);
      QueryFolderDialogs.createReadOnlyItem(this.menu, Optional.ofNullable((ScriptHistoryEntry)this.owner.getContext2().getView().getQuery()).map(ScriptHistoryEntry::getResource).orElse(null), ScriptHistoryEntry.queryTypeNames());
    }

  }
}
