/*
 * Completion listener that sets the editor's keysSuppressed flag when a content assist session
 * starts and clears it when the session ends. Changes to the selected proposal are ignored, so
 * only these two session events affect the editor.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

//
// Tracks whether a content assist session is open...
//
class TreeController implements ICompletionListener
{
    final IntelliShellEditor editor;

    TreeController(IntelliShellEditor editor)
    {
        this.editor = editor;
    }

    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle)
    {
        // Not used...
    }

    public void assistSessionStarted(ContentAssistEvent event)
    {
        editor.keysSuppressed = true;
    }

    public void assistSessionEnded(ContentAssistEvent event)
    {
        editor.keysSuppressed = false;
    }
}
