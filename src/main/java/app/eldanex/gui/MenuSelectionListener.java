package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each selection flips the menu controller's state.
 */
class MenuSelectionListener extends SelectionAdapter {
    final DatabaseMenu menuHost;

    MenuSelectionListener(DatabaseMenu menuHost) {
        super();
        this.menuHost = menuHost;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.menuHost.appWindow.getMenuController().toggle();
    }
}
