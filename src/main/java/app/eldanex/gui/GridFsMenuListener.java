/*
 * Sets up the GridFS menu each time it opens: it reads selection state from the results tree and
 * from the GridFS viewer tab of the current context, then enables the items, sets their text and
 * binds their shortcut accelerators. menuShown and menuHidden work as a pair. Accelerators are
 * attached only while the menu is showing, and on hide the menu is passed to
 * MenuBuilder.clearAcceleratorsExcept. The owning GridFsMenuBuilder supplies the window, the
 * context supplier and the bucket flag supplier that drive every decision here.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.viewer.GridFsViewTab;
import app.eldanex.gui.viewer.ViewOptions;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.ExecutionContext;

/**
 * Adjusts state of the menu items before make them visible.
 *
 */
class GridFsMenuListener extends MenuAdapter {

    /**
     * Accessors for the individual items that menuShown updates; the item objects are built
     * elsewhere.
     */
    final GridFsMenuItems menuItems;
    /**
     * The menu whose accelerators are cleared when it hides.
     */
    final Menu menu;
    final GridFsMenuBuilder owner;

    GridFsMenuListener(GridFsMenuBuilder owner, GridFsMenuItems menuItems, Menu menu) {
        this.owner = owner;
        this.menuItems = menuItems;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        ConnectionTreeView view = this.owner.appWindow.getResultsView();
        OptionFlags state = view.buildBucketMenuState();
        // The supplier's value is cast to ExecutionContext, so it must return one; getTabView
        // yields null when that context has no GridFS viewer tab, which is handled just below.
        GridFsViewTab gridFsViewTab = this.owner.appWindow.getTabView(
                (ExecutionContext) this.owner.fileSupplier.get(), GridFsViewTab.class);
        // A fresh ViewOptions serves as the fallback when no viewer tab exists, so the file items
        // take that object's default flags.
        ViewOptions options = new ViewOptions();
        if (null != gridFsViewTab) {
            options = gridFsViewTab.computeSelectionState();
        }
        SwtUtils.setMenuItemEnabled(this.menuItems.getOpenItem(),
                state.openEnabled && this.owner.appWindow.getResultsView().hasSelection());
        SwtUtils.setMenuItemEnabled(this.menuItems.getViewFileItem(), options.viewFileEnabled);
        ShortcutBinder.setMenuAccelerator(this.menuItems.getViewFileItem(),
                ShortcutAction2.MAIN_MENU_GRIDFS_VIEW_FILE);
        SwtUtils.setMenuItemEnabled(this.menuItems.getRenameFileItem(), options.renameFileEnabled);
        ShortcutBinder.setMenuAccelerator(this.menuItems.getRenameFileItem(),
                ShortcutAction2.MAIN_MENU_GRIDFS_RENAME_FILE);
        SwtUtils.setMenuItemEnabled(this.menuItems.getEditMetaDataItem(), options.editMetaDataEnabled);
        ShortcutBinder.setMenuAccelerator(this.menuItems.getEditMetaDataItem(),
                ShortcutAction2.MAIN_MENU_GRIDFS_EDIT_META_DATA);
        SwtUtils.setMenuItemEnabled(this.menuItems.getSaveFileItem(), options.saveFileEnabled);
        ShortcutBinder.setMenuAccelerator(this.menuItems.getSaveFileItem(),
                ShortcutAction2.MAIN_MENU_GRIDFS_SAVE_FILE);
        SwtUtils.setMenuItemEnabled(this.menuItems.getRemoveFileItem(), options.removeFileEnabled);
        ShortcutBinder.setMenuAccelerator(this.menuItems.getRemoveFileItem(),
                ShortcutAction2.MAIN_MENU_GRIDFS_REMOVE_FILE);
        SwtUtils.setMenuItemEnabled(this.menuItems.getAddFileItem(), options.addFileEnabled);
        ShortcutBinder.setMenuAccelerator(this.menuItems.getAddFileItem(),
                ShortcutAction2.MAIN_MENU_GRIDFS_ADD_FILE);
        // The bucket items need the builder's bucket flag to be true and a selection in the
        // results view, in addition to their own copy or drop flag.
        boolean isFolderSelected = ((Boolean) this.owner.bucketSupplier.get()).booleanValue() && view.hasSelection();
        // The label is rebuilt on every show because its wording depends on whether one item is
        // selected; the ampersand marks the SWT mnemonic letter.
        SwtUtils.setMenuItemText(this.menuItems.getCopyBucketItem(), "Cop&y " + TextUtils2.selectForm("Bucket", state.singleItemSelected));
        SwtUtils.setMenuItemEnabled(this.menuItems.getCopyBucketItem(), isFolderSelected && state.copyEnabled);
        ShortcutBinder.setMenuAccelerator(this.menuItems.getCopyBucketItem(),
                ShortcutAction2.MAIN_MENU_GRIDFS_COPY);
        SwtUtils.setMenuItemText(this.menuItems.getDropBucketItem(), "&Drop " + TextUtils2.selectForm("Bucket", state.singleItemSelected));
        SwtUtils.setMenuItemEnabled(this.menuItems.getDropBucketItem(), isFolderSelected && state.dropEnabled);
        ShortcutBinder.setMenuAccelerator(this.menuItems.getDropBucketItem(),
                ShortcutAction2.MAIN_MENU_GRIDFS_DROP);
    }

    @Override
    public void menuHidden(MenuEvent event) {
        // Runs on every hide, so accelerators bound in menuShown do not outlive the open menu.
        MenuBuilder.clearAcceleratorsExcept(this.menu);
    }
}
