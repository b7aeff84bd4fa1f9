/*
 * Runs on tree selection and enables the toolbar buttons that fit the window's currently selected
 * operation.
 */
package t3.utils.operations.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.ops.ElapsedTimer;
import t3.utils.widgets.SwtUtils;

class ToolbarUpdateListener extends SelectionAdapter {
    final ToolItem openItem;
    final ToolItem logItem;
    final ToolItem cancelItem;
    final ToolItem removeItem;
    final AppWindow window;
    final OperationsPanel panel;

    ToolbarUpdateListener(OperationsPanel panel, ToolItem openItem, ToolItem logItem, ToolItem cancelItem, ToolItem removeItem, AppWindow window) {
        this.panel = panel;
        this.openItem = openItem;
        this.logItem = logItem;
        this.cancelItem = cancelItem;
        this.removeItem = removeItem;
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
    	// Any disposed button aborts the whole update, so the buttons are never left half updated.
    	if(SwtUtils.anyDisposed(openItem, logItem, cancelItem, removeItem)) return;
        // An empty selection leaves the buttons unchanged; the panel's selection-changed listener
        // disables them in that case.
        window.getSelectionOptional().ifPresent((Consumer<ElapsedTimer>) item -> {
            // For example, a finished item with a location and no notable log turns open on, log
            // off, cancel off and remove on.
            openItem.setEnabled(item.getLocation() != null);
            logItem.setEnabled(panel.isRemovable(item));
            cancelItem.setEnabled(!item.isFinished());
            removeItem.setEnabled(true);
        });
    }

}
