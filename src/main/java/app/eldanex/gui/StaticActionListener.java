/*
 * On selection, toggles the global toolbar's visibility through a static GlobalToolBarManager
 * call, whichever view menu owns the listener.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StaticActionListener extends SelectionAdapter {

    final ViewMenu owner;


    StaticActionListener(ViewMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolBarManager.toggleVisibility();
    }
}
