package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection removes the database through the app window.
 */
class WindowActionListener2 extends SelectionAdapter {
    final ConnectionTreeView ref;

    WindowActionListener2(ConnectionTreeView connectionTreeView) {
        ref = connectionTreeView;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ref.appWindow.addDatabase();
    }

}
