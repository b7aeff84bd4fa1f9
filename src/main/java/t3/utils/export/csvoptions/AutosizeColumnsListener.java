/*
 * Checkbox handler that copies the box's state into the Excel autosize option and reports the
 * change to the owner panel.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AutosizeColumnsListener extends SelectionAdapter {
    final Button checkbox;
    final ExportSettingsPanel owner;

    AutosizeColumnsListener(ExportSettingsPanel owner, Button checkbox) {
        this.owner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The state is read at each event, so the option matches the box after every click.
        owner.exportModel.getExcelOptions().setAutosize(checkbox.getSelection());
        owner.changeAction.run();
    }
}
