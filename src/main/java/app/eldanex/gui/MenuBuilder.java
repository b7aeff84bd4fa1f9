/*
 * Static helpers create SWT menu items, cascades and feature-gated entries, toggle enabled state
 * and accelerators across a menu's items, and compute enablement from three flag sets. Items built
 * with createItem run a Runnable on selection, while the feature-gated and profiler helpers return
 * null when the application lacks the feature, so callers must check for null.
 */
package app.eldanex.gui;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.Nullable;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.docsview.ColumnFlags;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;

/**
 * Helper methods for building menus.
 */
public class MenuBuilder {

    /**
     * Builds a radio-style item that starts disabled and gets the shortcut table's accelerator for
     * the action; no selection listener is attached here, so callers wire the behaviour and enable
     * the item.
     */
    protected static ActionMenuItem createItemWithAction(Menu menu, String name, ShortcutAction2 action, ShortcutTable table) {
        ActionMenuItem item = new ActionMenuItem(menu, SWT.RADIO);
        item.setText(name);
        item.setEnabled(false);
        ShortcutBinder.bindWidgetAccelerator(item, action, table);
        return item;
    }

    /**
     * Same as createItem with the SWT.NONE style, but left disabled until a caller enables it.
     */
    protected static ActionMenuItem createDisabledItem(Menu menu, String name, Runnable action) {
        ActionMenuItem item = createItem(menu, name, action, SWT.NONE);
        item.setEnabled(false);
        return item;
    }

    @Nullable
    protected static ActionMenuItem createItemIfPermitted(Menu menu, String name, AppFeature feature, Runnable action) {
        // Returns null and creates nothing when the application lacks the feature.
        if (!AppInfo.hasFeature(feature)) return null;
        return createItem(menu, name, action, SWT.PUSH);
    }

    protected static ActionMenuItem createItem(Menu menu, String name, Runnable action, int styles) {
        ActionMenuItem item = new ActionMenuItem(menu, styles);
        item.setText(name);
        // Selecting the item runs the given Runnable through a listener wrapper.
        item.addSelectionListener(new RunnableSelectionListener(action));
        return item;
    }

    /**
     * A push item with text only; nothing runs on selection unless a listener is added later.
     */
    protected static ActionMenuItem createTextItem(Menu menu, String text) {
        ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText(text);
        return item;
    }

    protected static Menu createSubMenu(Menu parentMenu, String menuName) {
        MenuItem item = new MenuItem(parentMenu, SWT.CASCADE);
        item.setText(menuName);
        // The drop-down menu belongs to the parent's shell and is reached through the cascade item
        // that hosts it.
        Menu subMenu = new Menu(parentMenu.getShell(), SWT.DROP_DOWN);
        item.setMenu(subMenu);
        return subMenu;
    }

    protected static void setItemsEnabledExcept(Menu menu, boolean enabled, MenuItem... itemsToKeepUnchanged) {
        for (MenuItem item : menu.getItems()) {
            // Items listed as exceptions keep their state. For example, with items A, B and C, B
            // excepted and enabled set to false, only A and C are disabled; matching uses equals.
            if (!Arrays.asList(itemsToKeepUnchanged).contains(item)) {
                item.setEnabled(enabled);
            }
        }
    }

    protected static void clearAcceleratorsExcept(Menu menu, MenuItem... itemsToKeepUnchanged) {
        for (MenuItem item : menu.getItems()) {
            if (!Arrays.asList(itemsToKeepUnchanged).contains(item)) {
                // An accelerator of 0 removes the item's keyboard shortcut.
                item.setAccelerator(0);
            }
        }
    }

    protected static void updateCollectionMenuState(DialogActions dialogActions, ColumnFlags selectionInfo, boolean connected) {
        // Each of the three items is enabled only when its column flag holds and a connection
        // exists; update and remove share one flag, and each item's accelerator is set again
        // afterwards.
        dialogActions.getInsertDocumentItem().setEnabled(selectionInfo.hasAddDoc() && connected);
        ShortcutBinder.setMenuAccelerator(dialogActions.getInsertDocumentItem(), ShortcutAction2.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
        dialogActions.getUpdateDialogItem().setEnabled(selectionInfo.hasUpdateRemoveDialog() && connected);
        ShortcutBinder.setMenuAccelerator(dialogActions.getUpdateDialogItem(), ShortcutAction2.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
        dialogActions.getRemoveDialogItem().setEnabled(selectionInfo.hasUpdateRemoveDialog() && connected);
        ShortcutBinder.setMenuAccelerator(dialogActions.getRemoveDialogItem(), ShortcutAction2.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
    }

    /**
     * True only when enabled and at least one of the three selections can be opened in a tab.
     */
    protected static boolean canOpenAny(boolean enabled, OptionFlags flag1, OptionFlags flag2, OptionFlags flag3) {
        return enabled &&
                (flag1.canOpen || flag2.canOpen || flag3.canOpen);
    }

    /**
     * Like canOpenAny, but true when enabled and any of the three option36 flags is set.
     */
    protected static boolean anyOption36(boolean enabled, OptionFlags flag1, OptionFlags flag2, OptionFlags flag3) {
        return enabled &&
                (flag1.option36 || flag2.option36 || flag3.option36);
    }

    /**
     * Same pattern, applied to the option35 flags.
     */
    protected static boolean anyOption35(boolean enabled, OptionFlags flag1, OptionFlags flag2, OptionFlags flag3) {
        return enabled &&
                (flag1.option35 || flag2.option35 || flag3.option35);
    }

    /**
     * Same pattern, applied to the option33 flags.
     */
    protected static boolean anyOption33(boolean enabled, OptionFlags flag1, OptionFlags flag2, OptionFlags flag3) {
        return enabled &&
                (flag1.option33 || flag2.option33 || flag3.option33);
    }

    /**
     * A helper method to create the "Query Profiler" item.
     *
     * @param fileMenu        a menu to add an item.
     * @param positionUpdater a runnable that is run when the item is selected
     *                        and the app window returns a query profiler.
     * @return the created item, or null if the feature is not available.
     */
    protected static ActionMenuItem createQueryProfilerItem(Menu fileMenu, Runnable positionUpdater) {
        ActionMenuItem profilerItem = createItemIfPermitted(fileMenu, "Query Profiler", AppFeature.QUERY_PROFILER, () -> {
            // The position updater runs only when the window actually returned a profiler.
            if (null != AppWindow.getInstance().openQueryProfiler()) {
                positionUpdater.run();
            }
        });

        // The icon is set only when the feature check created the item.
        if (profilerItem != null) {
            profilerItem.setImage(IconRegistry2.getIcon(GuiIcon.QueryProfiler));
        }

        return profilerItem;
    }
}
