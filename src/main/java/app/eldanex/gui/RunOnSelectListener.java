/*
 * On selection, asks the application window to open the query profiler and runs the supplied
 * callback only when that call returns a non-null result.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnSelectListener extends SelectionAdapter {

    final ConnectionTreeView window;
    final Runnable onSelect;

    RunOnSelectListener(ConnectionTreeView window, Runnable onSelect) {
        this.window = window;
        this.onSelect = onSelect;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (null != this.window.appWindow.openQueryProfiler()) {
            this.onSelect.run();
        }
    }
}
