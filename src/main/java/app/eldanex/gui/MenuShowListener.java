package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import app.utils.docsview.ColumnFlags;
import app.utils.docsview.DocumentViewBase;

/***
 *  Event handler called when the {@code DocumentMenuController} menu is
 *  displayed and hidden.
 */

class MenuShowListener extends MenuAdapter
{
    final Menu menu;
    final DocumentMenuItems state;
    final FieldMenuItems callback;
    final DocumentMenuController owner;

    /***
     *  MenuShowListener constructor.
     *
     *  @param owner  the menu controller that updates the menu state
     *  @param menu  the menu widget whose state is being updated
     *  @param state  the document menu items
     *  @param callback  the field menu items
     */

    MenuShowListener(DocumentMenuController owner, Menu menu, DocumentMenuItems state, FieldMenuItems callback)
    {
        this.owner    = owner;
        this.menu     = menu;
        this.state    = state;
        this.callback = callback;
    }

    /***
     *  Event handler called when the {@code menu} is opened; updates the state
     *  of all menu items to their correct state in the current context.
     *
     *  @param e  the {@link MenuEvent} object containing the event state
     */

    @Override
    public void menuShown(MenuEvent e)
    {
        // Every item is enabled first, and updateMenuState then disables whatever the current
        // context does not allow.
        MenuBuilder.setItemsEnabledExcept(menu, true);

        DocumentViewBase view = owner.getDocsView();
        // Without a documents view, all column flags are on but modification is refused, so the
        // menu still opens with read-only rules.
        ColumnFlags flags = new ColumnFlags(true);
        boolean canModify = false;

        if (view != null)
        {
            // The flags and the modify permission both come from the same view, so they always
            // describe one document.
            flags = view.currentMenuState();
            canModify = view.canModifyDocument();
        }

        owner.updateMenuState(state, callback, flags, canModify);
    }

    /***
     *  Event handler called when the {@code menu} is closed.
     *
     *  @param e  the {@link MenuEvent} object containing the event state
     */

    @Override
    public void menuHidden(MenuEvent e)
    {
        // Accelerators are cleared when the menu hides, so they stay active only while the menu is
        // shown.
        MenuBuilder.clearAcceleratorsExcept(menu);
    }
}
