/*
 * Toolbar Save button handler: passes its editor to the owning panel's saveFunction, the same call
 * FunctionEditor's save shortcut makes.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FunctionSaveListener extends SelectionAdapter {

    final FunctionEditor editor;

    FunctionSaveListener(FunctionEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        this.editor.owner.saveFunction(this.editor);
    }
}
