/*
 * Toolbar action that shows the status log of the window's current selection and does nothing when
 * nothing is selected.
 */
package t3.utils.operations.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.utils.ops.ElapsedTimer;

class ShowStatusLogListener extends SelectionAdapter {
    final AppWindow window;
    final OperationsPanel panel;

    ShowStatusLogListener(OperationsPanel panel, AppWindow window) {
        this.panel = panel;
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The selection and the log display both come from the window, through its search tab, not
        // from the panel.
        window.getSelectionOptional().ifPresent((Consumer<ElapsedTimer>) item -> window.getTabSearch().showStatusLog(item));
    }

}
