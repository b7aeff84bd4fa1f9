/*
 * Selection listener that, when its widget is selected, reformats the code of the editor held by
 * the owning toolbar.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionCallbackAdapter extends SelectionAdapter {

    SelectionCallbackAdapter(final EditorToolbar owner) {
        this.owner = owner;
    }

    final EditorToolbar owner;

    @Override
    public void widgetSelected(final SelectionEvent event) {
        this.owner.editor.formatCode();
    }
}
