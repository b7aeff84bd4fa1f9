/*
 * Writes the checkbox state into the array editor dialog's capture controller as an override each
 * time the user toggles the box.
 */
package t3.utils.docsview.editors3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ArrayHistoryToggleListener extends SelectionAdapter {

    final Button checkbox;
    final ArrayEditorDialog arrayEditor;

    ArrayHistoryToggleListener(ArrayEditorDialog arrayEditor, Button checkbox) {
    	this.arrayEditor = arrayEditor;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        arrayEditor.controller.setOverride(checkbox.getSelection());
    }

}
