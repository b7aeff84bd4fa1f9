/*
 * When the toolbar or tree it is attached to gains focus, asks the window to apply its clear flags
 * to the panel's shell.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.AppWindow;

class ShellFocusListener extends FocusAdapter {
    final AppWindow window;
    final OperationsPanel panel;

    ShellFocusListener(OperationsPanel panel, AppWindow window) {
        this.panel = panel;
        this.window = window;
    }

    @Override
    public void focusGained(FocusEvent e) {
        window.applyClearFlags(panel.getShell());
    }

}
