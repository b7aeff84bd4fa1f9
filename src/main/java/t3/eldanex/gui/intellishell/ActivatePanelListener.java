/*
 * Selection listener that calls activate on its shell editor panel each time the widget it is
 * registered on is selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActivatePanelListener extends SelectionAdapter
{
    final ShellEditorPanel panel;

    ActivatePanelListener(ShellEditorPanel panel)
    {
       this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.activate();
    }
}
