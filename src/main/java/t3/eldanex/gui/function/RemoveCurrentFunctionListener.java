/*
 * Handles an editor's Remove button by asking the owning panel to delete that editor's function;
 * the button is disabled for new or unsaved functions.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveCurrentFunctionListener extends SelectionAdapter {

    final FunctionEditor editor;

    RemoveCurrentFunctionListener(FunctionEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        this.editor.owner.deleteFunction(this.editor);
    }
}
