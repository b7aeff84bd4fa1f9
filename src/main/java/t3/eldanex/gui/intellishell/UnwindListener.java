/*
 * Selection listener that gives focus back to the tab folder, then calls applyFlagsWithRemoval on
 * the app window with the shell and with whether active results exist.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnwindListener extends SelectionAdapter
{
    final ShellTabs tabs;

    UnwindListener(ShellTabs tabs)
    {
        this.tabs = tabs;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        tabs.tabFolder.setFocus();
        tabs.appWindow.applyFlagsWithRemoval(tabs.getShell(), tabs.getActiveResults() != null);
    }
}
