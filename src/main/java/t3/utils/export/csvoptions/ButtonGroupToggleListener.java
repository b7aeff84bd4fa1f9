/*
 * Selection handler that copies a toggle's state into the Excel options of the panel's export
 * model, mirrors it onto two dependent buttons and then notifies the panel's change callback.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Sets the include-headers option from the toggle and enables both target buttons only while the
 * toggle is checked.
 */
class ButtonGroupToggleListener extends SelectionAdapter
{
    final Button toggleButton;
    final Button firstTargetButton;
    final Button secondTargetButton;
    final ExportSettingsPanel owner;

    ButtonGroupToggleListener(ExportSettingsPanel owner, Button toggleButton, Button firstTargetButton, Button secondTargetButton)
    {
        this.owner = owner;
        this.toggleButton = toggleButton;
        this.firstTargetButton = firstTargetButton;
        this.secondTargetButton = secondTargetButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The model is written first so the change action, run last, sees the new include-headers
        // value; unchecking the toggle disables both target buttons without altering their own
        // selection.
        owner.exportModel.getExcelOptions().setIncludeHeaders(toggleButton.getSelection());
        firstTargetButton.setEnabled(toggleButton.getSelection());
        secondTargetButton.setEnabled(toggleButton.getSelection());
        owner.changeAction.run();
    }
}
