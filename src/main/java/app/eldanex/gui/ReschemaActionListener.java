/*
 * Selection handler that passes TaskType.RESCHEMA to runTask on the application window reached
 * through the connection tree view.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.TaskType;

/* Starts the reschema task */

class ReschemaActionListener extends SelectionAdapter {

    final ConnectionTreeView workspace;

    ReschemaActionListener(ConnectionTreeView workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        workspace.appWindow.runTask(TaskType.RESCHEMA);
    }
}
