/*
 * Handles the Replace tool item of JsonEditorDialog: each click calls the dialog editor's setState
 * with both arguments true.
 */
package t3.utils.datefilter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReplaceSelectionListener extends SelectionAdapter {
    final JsonEditorDialog delegate;

    ReplaceSelectionListener(JsonEditorDialog dialog) {
        this.delegate = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.delegate.editor.setState(true, true);
    }
}
