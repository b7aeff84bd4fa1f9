/*
 * Selection adapter that runs the selection of the script editor held by its ScriptMenuListener
 * owner. runSelection itself falls back to the whole script when the selection's command text is
 * empty.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionOrDocumentListener extends SelectionAdapter
{

    final ScriptMenuListener owner;

    RunSelectionOrDocumentListener(ScriptMenuListener owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se)
    {
        owner.scriptEditor.runSelection();
    }
}
