/*
 * When its widget is selected, calls renameTask on the owner of the stored TaskContextMenu.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IntelliShellSelectionListener extends SelectionAdapter {
    final TaskContextMenu host;

    IntelliShellSelectionListener(TaskContextMenu host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.owner.renameTask();
    }
}
