package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.TaskType;

/***
 *  Selection handler that starts a migration from SQL in the application window.
 */

class MigrationListener extends SelectionAdapter
{
    final ConnectionTreeView owner;    // the owning view

    MigrationListener(ConnectionTreeView owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Starts the SQL migration task against the current context of the view's application
        // window.
        owner.appWindow.runActionCurrent(TaskType.MIGRATION_FROM_SQL);
    }
}
