/*
 * Selection listener that asks the tabs container owning the query result tab to show the explain
 * tab for that result.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExplainListener extends SelectionAdapter
{
    final QueryResultTab tab;

    ExplainListener(QueryResultTab tab)
    {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        tab.tabs.showExplainTab(tab);
    }
}
