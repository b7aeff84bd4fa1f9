/*
 * Selection listener that calls indentCode on the editor held by the given toolbar each time its
 * widget is selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndentCodeListener extends SelectionAdapter
{
    final EditorToolbar toolbar;

    IndentCodeListener(EditorToolbar toolbar)
    {
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        toolbar.editor.indentCode();
    }
}
