/*
 * Handles a redo selection on the owning dialog: it redoes in the editor, then enables the redo
 * item only if an undo manager exists and still has something to redo.
 */
package t3.utils.datefilter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RedoSelectionListener extends SelectionAdapter {

    final JsonEditorDialog owner;

    RedoSelectionListener(JsonEditorDialog owner)  {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent se)  {
        owner.editor.redo2 ();
        if (owner.editor.getViewer().getUndoManager() == null)
            owner.redoItem.setEnabled (false);
        else
            owner.redoItem.setEnabled (owner.editor.getViewer ().getUndoManager ().redoable ());
    }
}
