/*
 * Builds a toolbar button for loading queries or files, shaped by the saved-queries feature. With
 * the feature on it is a drop-down labelled "Load <resource>" whose popup menu lists recent
 * queries. With it off it is a plain "Load file" push button. Clicks go to a DropdownListener that
 * gets the pre-open and open-file actions. addOpenFileItem can put a "Load file" entry into a menu
 * when an open-file action was given.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.SwtUtils;

public class LoadFileItem {
    /**
     * Read once per instance; createMenu queries the same feature again to decide whether to
     * attach the recent-queries listener.
     */
    final boolean savedQueriesEnabled = AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY);

    public ToolItem getItem() {
        return item;
    }

    ToolItem item;

    ResourceRegistry queryManager;

    Consumer fileConsumer;
    Menu menu;

    private Runnable openFileAction;

    public LoadFileItem(ToolBar toolBar, ResourceRegistry queryManager, Runnable preOpen, Consumer fileConsumer) {
        this(toolBar, queryManager, preOpen, null, fileConsumer, "query");
    }

    public LoadFileItem(ToolBar toolBar, ResourceRegistry queryManager, Runnable preOpen, Runnable openFileAction, Consumer fileConsumer) {
        this(toolBar, queryManager, preOpen, openFileAction, fileConsumer, "query");
    }

    public LoadFileItem(ToolBar toolBar, ResourceRegistry queryManager, Runnable preOpen, Runnable openFileAction, Consumer fileConsumer, String resourceName) {
        // With the feature off and no open-file action nothing is built, so item and menu stay
        // null and getItem returns null.
        if (!savedQueriesEnabled && openFileAction == null)
            return;

        item = new ToolItem(toolBar, savedQueriesEnabled ? SWT.DROP_DOWN : SWT.PUSH);
        this.queryManager = queryManager;
        this.openFileAction = openFileAction;
        this.fileConsumer = fileConsumer;
        // createMenu must run after item is assigned, because it registers a dispose listener on
        // item.
        this.menu = this.createMenu(toolBar);
        item.setText(savedQueriesEnabled ? String.format("Load %s", resourceName) : "Load file");
        item.setImage(IconRegistry2.getIcon(savedQueriesEnabled ? GuiIcon.Open : GuiIcon.OpenFile));
        item.addSelectionListener(new DropdownListener(LoadFileItem.this, toolBar, preOpen, this.openFileAction));
        if (savedQueriesEnabled) {
            ShortcutBinder.setToolTipShortcutDefault(item, "Open saved query manager", ShortcutAction2.MAIN_MENU_QUERY_LOAD_QUERY);
        } else {
            ShortcutBinder.setToolTipShortcutDefault(item, "Open file", ShortcutAction2.MAIN_MENU_FILE_OPEN_FILE);
        }
        // add spacer after the item
        SwtUtils.createSpacerToolItem(toolBar, 4);
    }

    private Menu createMenu(ToolBar toolBar) {
        Shell shell = toolBar.getShell();
        Menu menu = new Menu(shell, SWT.POP_UP);
        SwtUtils.attachMenuToComposite(toolBar, menu);
        // Disposing the tool item disposes the popup menu too, so the menu never outlives its
        // button.
        item.addDisposeListener(e -> menu.dispose());

        if (AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY))
            menu.addMenuListener(new RecentQueriesMenuListener(this, menu, shell));
        return menu;
    }


    final void addOpenFileItem(Menu menu) {
        // Without an open-file action no menu entry is added.
        if (this.openFileAction == null)
            return;
        final ActionMenuItem loadFileMenuItem = new ActionMenuItem(menu, SWT.NONE);
        loadFileMenuItem.setText("&Load file");
        loadFileMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.OpenFile));
        loadFileMenuItem.addListener(SWT.Selection, (e) -> this.openFileAction.run());
        // The entry shares the main menu's open-file shortcut and runs the same action passed to
        // the constructor.
        ShortcutBinder.setMenuAccelerator(loadFileMenuItem, ShortcutAction2.MAIN_MENU_FILE_OPEN_FILE);
    }

    public void setEnabled(boolean enabled) {
        item.setEnabled(enabled);
    }
}
