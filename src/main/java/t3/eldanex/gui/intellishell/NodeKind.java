/*
 * Focus listener for an IntelliShell editor: when focus arrives and the visual query builder is
 * showing, one toggle call hides it; otherwise nothing happens.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class NodeKind extends FocusAdapter
{
    final IntelliShellEditor editor;

    NodeKind(IntelliShellEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public void focusGained(FocusEvent event)
    {
        // Swap out the query builder, if visible,
        if (editor.visualQueryVisible) {
            editor.toggleVisualQueryBuilder();
        }
    }
}
