/*
 * Handles an undo selection on the owning dialog: it undoes in the editor, then enables the undo
 * item only if an undo manager exists and still has something to undo.
 */
package t3.utils.datefilter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndoSelectionListener extends SelectionAdapter {

    final JsonEditorDialog owner;

    UndoSelectionListener(final JsonEditorDialog owner)  {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent se)  {
        owner.editor.undo2 ();
        
        if (owner.editor.getViewer ().getUndoManager () == null)
            owner.undoItem.setEnabled (false);
        else
            owner.undoItem.setEnabled (owner.editor.getViewer ().getUndoManager ().undoable ());
    }
}
