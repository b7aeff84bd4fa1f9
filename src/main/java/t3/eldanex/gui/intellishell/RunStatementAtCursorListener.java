/*
 * Selection listener that runs the statement at the cursor in the script editor reached through
 * the given menu listener.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunStatementAtCursorListener extends SelectionAdapter
{
    final ScriptMenuListener listener;

    RunStatementAtCursorListener(ScriptMenuListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        listener.scriptEditor.runStatementAtCursor();
    }
}
