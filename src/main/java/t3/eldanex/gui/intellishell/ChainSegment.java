/*
 * Selection listener that moves keyboard focus to the tab's active editor each time the widget it
 * is registered on is selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChainSegment extends SelectionAdapter
{
    final IntelliShellTab tab;

    ChainSegment(IntelliShellTab tab)
    {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        tab.focusActiveEditor();
    }
}
