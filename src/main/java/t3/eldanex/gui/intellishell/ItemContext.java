/*
 * Focus listener that records which area of the IntelliShell tab last received focus. When the
 * widget loses focus, it switches the tab's results panel to compact mode.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;
import t3.utils.widgets.SwtUtils;

class ItemContext extends FocusAdapter
{
    final IntelliShellTab tab;
    final FocusArea area;

    ItemContext(IntelliShellTab tab, FocusArea area)
    {
        this.tab = tab;
        this.area = area;
    }

    @Override
    public void focusGained(FocusEvent event)
    {
        tab.focusArea = area;
    }

    @Override
    public void focusLost(FocusEvent event)
    {
        // The results panel may be null or already disposed, so it is checked before use.
        if (!SwtUtils.isWidgetDisposedOrNull(tab.resultsPanel)) {
            tab.resultsPanel.applyCompactMode(true);
        }
    }
}
