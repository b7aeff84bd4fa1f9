/*
 * Selection listener that calls formatCode on the editor inside the given script editor each time
 * its widget is selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FormatCodeListener extends SelectionAdapter
{
    final ScriptEditor editor;

    FormatCodeListener(ScriptEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        editor.getEditor().formatCode();
    }
}
