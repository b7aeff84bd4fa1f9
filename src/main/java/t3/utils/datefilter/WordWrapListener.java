/*
 * Toggles word wrap on the dialog's editor when the checkbox is selected, reading the editor at
 * event time so it follows rebuilds by refreshEditor.
 */
package t3.utils.datefilter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WordWrapListener extends SelectionAdapter {
    final JsonInputDialog dialog;

    WordWrapListener(JsonInputDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        dialog.editor.toggleWordWrap();
    }
}
