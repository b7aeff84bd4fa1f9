package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tabs.TabFileActions;

/***
 *  Selection handler that saves the shell menu's tab through
 *  {@link TabFileActions}.
 */

class ExportListener extends SelectionAdapter
{
    final ShellMenu app;

    ExportListener(ShellMenu app)
    {
        this.app = app;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The tab is read at click time, so the tab current at that moment is saved.
        TabFileActions.saveEditor(app.tab);
    }
}
