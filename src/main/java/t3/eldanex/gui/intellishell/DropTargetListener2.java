package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Activates the editor panel when the control is selected.
 */
class DropTargetListener2 extends SelectionAdapter
{
    final ShellEditorPanel panel;

    DropTargetListener2(ShellEditorPanel panel)
    {
       this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.activate();
    }
}
