/*
 * Operation-controller listener that keeps the toolbar in step with task events: a new task
 * enables remove-all, and add() disables remove, remove-all, open and log together. Task updates
 * and removals leave the buttons unchanged. It is registered with the controller, so events can
 * arrive after the panel's widgets are disposed.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.widgets.ToolItem;

import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationListener;
import t3.utils.widgets.SwtUtils;

class ToolbarStateUpdater implements OperationListener {
    final ToolItem removeAllItem;
    final ToolItem removeItem;
    final ToolItem openItem;
    final ToolItem logItem;
    final OperationsPanel panel;

    ToolbarStateUpdater(OperationsPanel panel, ToolItem removeAllItem, ToolItem removeItem, ToolItem openItem, ToolItem logItem) {
        this.panel = panel;
        this.removeAllItem = removeAllItem;
        this.removeItem = removeItem;
        this.openItem = openItem;
        this.logItem = logItem;
    }

    @Override
    public void onTaskAdded(ElapsedTimer item) {
        // Controller events may come after the button is disposed, so the handler returns early
        // rather than touching a dead widget.
        if (SwtUtils.isWidgetDisposedOrNull(removeAllItem)) return;
        removeAllItem.setEnabled(true);
    }

    @Override
    public void onTaskUpdated(ElapsedTimer item) {

    }

    @Override
    public void onTaskRemoved(ElapsedTimer item) {

    }

    @Override
    public void add() {
        // anyDisposed stops the update if even one button is gone, so the four buttons change
        // together or not at all.
        if (SwtUtils.anyDisposed(removeItem, removeAllItem, openItem, logItem)) return;
        removeItem.setEnabled(false);
        removeAllItem.setEnabled(false);
        openItem.setEnabled(false);
        logItem.setEnabled(false);
    }

}
