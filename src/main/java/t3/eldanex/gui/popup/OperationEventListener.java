/*
 * Operation controller listener that sends task added, updated and removed events to one method,
 * which posts a task to the UI thread through SwtUtils.runInUiThread.
 */
package t3.eldanex.gui.popup;

import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationListener;
import t3.utils.widgets.SwtUtils;

class OperationEventListener implements OperationListener {

    OperationEventListener(OperationsPane operationsPane) {
        this.owner = operationsPane;
    }

    final OperationsPane owner;

    @Override
    public void onTaskAdded(ElapsedTimer operation) {
        refreshButtons();
    }

    @Override
    public void onTaskUpdated(ElapsedTimer operation) {
        refreshButtons();
    }

    @Override
    public void onTaskRemoved(ElapsedTimer operation) {
        refreshButtons();
    }

    /**
     * Shared by all three callbacks, so each event posts one UI-thread task.
     */
    private void refreshButtons() {
        SwtUtils.runInUiThread(() -> {
        });
    }


}
