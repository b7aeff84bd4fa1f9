/*
 * Builds the right-click popup menu for a query table, and its entries call back into the sub tab
 * it was built for. createMenu creates the menu, ties its lifetime to the table and registers an
 * IdentifierNode menu listener with the selected items. populate adds items in a fixed order, and
 * refresh adds only the remove and clear items. Which items appear depends on the sub tab's class
 * and on the tab type passed in: edit only for bookmark panels, save-as only for history panels,
 * set-default only for the collection tab.
 */
package t3.utils.history;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

import app.eldanex.gui.MenuUtil;
import app.utils.NamedItem;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class ContextMenuBuilder {
    private final QuerySubTab subTab;
    final TabType parentTab;
    private final Table table;
    private final NamedItem queryType;

    ContextMenuBuilder(TabType parentTab, QuerySubTab subTabType, Table dropdownTable) {
        subTab = Objects.requireNonNull(subTabType, "Missing sub tab");
        this.parentTab = Objects.requireNonNull(parentTab, "Missing parent tab");
        table = Objects.requireNonNull(dropdownTable, "Missing table");
        queryType = TabType.getQueryType(parentTab);
    }

    /**
     * Returns null and builds nothing when there is no selection, so callers must handle a null
     * menu. Otherwise the new menu replaces the table's menu and is shown at once.
     */
    public Menu createMenu(List items) {
        if (items == null || items.isEmpty())
            return null;

        Menu contextMenu = new Menu(table.getShell(), SWT.POP_UP);
        // The menu's parent is the shell, not the table, so without this it would stay alive until
        // the shell is disposed.
        table.addDisposeListener(event -> contextMenu.dispose());
        table.setMenu(contextMenu);

        // The listener is registered before the menu is made visible, so it is in place when the
        // menu is shown.
        contextMenu.addMenuListener(new IdentifierNode(this, items, contextMenu));
        contextMenu.setVisible(true);

        return contextMenu;
    }

    /**
     * Adds the context menu items for the selected entries of the {@link ResultListPanel}
     *
     * These items are select item, set default (only for the collection tab), save as (only in Query History),
     * edit (only for bookmarks), remove selected and clear all
     * @param contextMenu all menu items in table context menu
     */
    final void populate(Menu contextMenu, TabType items) {
        // A null menu, which createMenu returns for an empty selection, is ignored.
        if (contextMenu == null)
            return;

        // These calls run in the order the items appear in the menu, and the filtered adders
        // return early. For example, a history panel on the SQL tab gets only the select, save-as,
        // remove and clear items.
        addSelectItem(contextMenu);
        // This check uses the tab type passed as an argument, not the parentTab field, so the
        // caller decides whether set-default appears.
        addDefaultItem(contextMenu, items);
        addSaveAsItem(contextMenu);
        addEditItem(contextMenu);
        addRemoveItem(contextMenu);
        addClearItem(contextMenu);
    }

    /**
     * Refreshes the right-click context menu on selected items
     *
     * Based on a selection, refresh the context menu by adding a remove selected item
     * and a clear all item
     */
    final void refresh(Menu contextMenu) {
        if (contextMenu == null)
            return;

        addRemoveItem(contextMenu);
        addClearItem(contextMenu);
    }

    private void addSelectItem(Menu contextMenu) {
        // SWT.CR shows Enter as the accelerator, and the action opens the current selection
        // through the sub tab.
        ActionMenuItem.createPlain("Select Item", contextMenu, event -> subTab.onOpen())
            .setAccelerator(SWT.CR);
    }

    private void addEditItem(Menu contextMenu) {
        // Only bookmark panels get the edit item, and the cast below depends on this check.
        if (!(subTab instanceof BookmarkPanel))
            return;

        BookmarkPanel history = (BookmarkPanel) subTab;
        // Unlike the other labels, which format the NamedItem itself, this one uses its singular
        // form.
        String label = String.format("Edit %s", queryType.getSingular());
        ActionMenuItem editItem = ActionMenuItem.createPlain(
            label,
            contextMenu, event -> history.editBookmark()
        );
        // ResultListPanel binds this same shortcut action to editBookmark, so the menu item and
        // the keyboard run the same edit.
        ShortcutBinder.setMenuAccelerator(
            editItem,
            ShortcutAction2.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK
        );
    }

    private void addDefaultItem(Menu contextMenu, TabType items) {
        if (!TabType.COLLECTION_TAB.equals(items)) // only COLLECTION_TAB supports this action
            return;

        MenuItem defaultItem = (MenuItem) ActionMenuItem.create(
            String.format("Set default %s", queryType),
            contextMenu, (Listener) event -> subTab.onSetDefault()
        );
        defaultItem.setImage(IconRegistry2.getIcon(GuiIcon.SetDefault));
    }

    private void addRemoveItem(Menu contextMenu) {
        ActionMenuItem removeItem = ActionMenuItem.create(
            "Remove selected",
            contextMenu, (Listener) event -> subTab.onRemove()
        );
        // GENERAL_REMOVE_ITEM is also bound in the table's shortcut table, so the displayed
        // shortcut matches the key that calls onRemove.
        ShortcutBinder.setMenuAccelerator(removeItem, ShortcutAction2.GENERAL_REMOVE_ITEM);
        removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
    }

    private void addSaveAsItem(Menu contextMenu) {
        if (!(subTab instanceof QueryHistoryPanel))
            return;

        QueryHistoryPanel queryHistory = (QueryHistoryPanel) subTab;
        MenuItem saveAsMenu = (MenuItem) ActionMenuItem.create(
            String.format("Save as %s", queryType),
            contextMenu,
            (Listener) event ->queryHistory.dispatchAction(ActionLocation.QUERY_HISTORY_SAVE_MENU)
        );
        saveAsMenu.setImage(IconRegistry2.getIcon(GuiIcon.Save));
    }

    private void addClearItem(Menu contextMenu) {
        // Clear all acts on every entry, not just the selection, so it is placed after a separator
        // wherever MenuUtil adds one.
        MenuUtil.addSeparatorIfNeeded(contextMenu);
        ActionMenuItem clearAll = ActionMenuItem.createPlain("Clear all", contextMenu, event -> subTab.onClearAll());
        ShortcutBinder.setMenuAccelerator(
            clearAll,
            ShortcutAction2.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES
        );
        clearAll.setImage(IconRegistry2.getIcon(GuiIcon.BroomMultiple));
    }
}
