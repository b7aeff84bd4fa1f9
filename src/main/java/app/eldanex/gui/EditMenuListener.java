/*
 * Refreshes the Edit menu each time it opens. With nothing selected in the results view, every
 * item except one is disabled. Otherwise all items are enabled, and the active document view
 * supplies the menu state. Accelerators are bound to the copy and paste items, and the owner
 * updates the value, document and paste actions. When the menu hides, accelerators are removed
 * from every item but that one.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.viewer.GridFsViewTab;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.DocumentViewBase;
import app.utils.gui.ActionMenuItem;

// called whenever Edit menu is about to drop down
class EditMenuListener extends MenuAdapter {
    final Menu menu;
    final ActionMenuItem menuItem;
    final EditMenuActions actions;
    final ShellProvider owner;

    EditMenuListener(ShellProvider windowLike,Menu menu,ActionMenuItem menuItem,
                     EditMenuActions actions) {
        super();

        this.owner = windowLike;
        this.menu = menu;
        this.menuItem = menuItem;
        this.actions = actions;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // Disables all items except menuItem and returns early, so no accelerators are bound and
        // no actions are updated.
        if (owner.appWindow.getResultsView().isSelectionEmpty()) {
            MenuBuilder.setItemsEnabledExcept(menu,false,menuItem);
            return;
        }

        MenuBuilder.setItemsEnabledExcept(menu,true);

        DocumentViewBase currentDocumentView = owner.appWindow.getDocumentView(owner.getShell());
        // These are the defaults used when no document view is active: flags built with true, and
        // a view treated as not editable.
        ColumnFlags menuState = new ColumnFlags(true);
        boolean currentDocumentViewIsEditable = false;

        if (currentDocumentView != null) {
            menuState = currentDocumentView.currentMenuState();
            currentDocumentViewIsEditable = currentDocumentView.canModifyDocument();
        }

        GridFsViewTab tab =
            owner.appWindow.getTabView(owner.getShell(),GridFsViewTab.class);

        // "copy value as text"
        ShortcutBinder.setMenuAccelerator(actions.copyValueAsTextItem(),ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);

        owner.updateValueActions(
            actions,
            currentDocumentView,
            menuState,
            tab);

        // "copy value"
        ShortcutBinder.setMenuAccelerator(actions.copyValueItem(),ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE);

        // "copy field"
        ShortcutBinder.setMenuAccelerator(actions.copyFieldItem(),ShortcutAction2.MAIN_MENU_EDIT_COPY_FIELD);

        // "copy path"
        ShortcutBinder.setMenuAccelerator(actions.copyPathItem(),ShortcutAction2.MAIN_MENU_EDIT_COPY_PATH);

        owner.updateDocumentActions(
            actions,
            currentDocumentView,
            menuState);

        // "copy document"
        ShortcutBinder.setMenuAccelerator(actions.copyDocumentItem(),ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT);

        owner.updatePasteActions(actions,menuState);

        // "paste documents"
        ShortcutBinder.setMenuAccelerator(actions.pasteDocumentsItem(),ShortcutAction2.MAIN_MENU_EDIT_PASTE_DOCUMENTS);

        // Pasting documents needs both the menu state allowing it and an editable view, so with no
        // active view this item always ends up disabled.
        if (menuState.hasPasteDocument()) {
            actions.pasteDocumentsItem().setEnabled(currentDocumentViewIsEditable);

        } else {
            actions.pasteDocumentsItem().setEnabled(false);
        }
    }

    /**
     * Removes the accelerators bound in menuShown from every item except menuItem; the next
     * menuShown binds them again.
     */
    public void menuHidden(MenuEvent event) {
        MenuBuilder.clearAcceleratorsExcept(menu,menuItem);
    }
}
