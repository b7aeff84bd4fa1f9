/*
 * Selection handler that copies the check button's state into the CSV options' addColHeaders flag,
 * then refreshes the panel's preview and runs its change callback so the new header setting is
 * shown and reported.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SecondFlagListener extends SelectionAdapter
{
    final Button secondFlagButton;
    final CsvOptionsPanel owner;

    SecondFlagListener(CsvOptionsPanel owner, Button secondFlagButton)
    {
        this.owner = owner;
        this.secondFlagButton = secondFlagButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.exportOptions.getCsvOptions().addColHeaders = secondFlagButton.getSelection();
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
