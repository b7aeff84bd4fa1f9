package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, tells the ComboCellEditorEx to apply its value, then deactivates the editor and
 * cancels the event.
 */
class EditorApplyListener extends SelectionAdapter {
    final ComboCellEditorEx editor;
    EditorApplyListener(ComboCellEditorEx editor) {
        this.editor = editor;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.fireApplyEditorValue();
        editor.deactivate();
        // Setting doit to false vetoes any further default handling of this selection.
        e.doit = false;
    }
}
