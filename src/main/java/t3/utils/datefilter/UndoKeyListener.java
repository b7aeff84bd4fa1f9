/*
 * Watches key presses for Ctrl+Z and asks the owning dialog to refresh its undo and redo state.
 */
package t3.utils.datefilter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class UndoKeyListener extends KeyAdapter {

    final JsonEditorDialog owner;

    UndoKeyListener(JsonEditorDialog owner) {
        this.owner = owner;
    }

	@Override
	public void keyPressed(final KeyEvent ke) 
	{
		// Ctrl+Z
		if((ke.stateMask & SWT.CTRL) == SWT.CTRL && ke.keyCode == 122)
		{
			owner.updateUndoRedoState();
		}
	}
}
