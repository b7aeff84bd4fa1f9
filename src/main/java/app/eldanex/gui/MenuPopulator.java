package app.eldanex.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * Implementations add their items to a menu they do not create.
 */
interface MenuPopulator {
    /**
     * Adds items to the given menu.
     *
     * @param menu the menu to populate.
     */
    void populate(Menu menu);
}
