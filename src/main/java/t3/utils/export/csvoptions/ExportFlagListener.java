/*
 * Selection handler that copies the check button's state into the CSV options' escapeControlChars
 * flag, then refreshes the panel's preview and runs its change callback, in that order.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ExportFlagListener extends SelectionAdapter
{
    final Button flagButton;
    final CsvOptionsPanel owner;

    ExportFlagListener(CsvOptionsPanel owner, Button flagButton)
    {
        this.owner = owner;
        this.flagButton = flagButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.exportOptions.getCsvOptions().escapeControlChars = flagButton.getSelection();
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
