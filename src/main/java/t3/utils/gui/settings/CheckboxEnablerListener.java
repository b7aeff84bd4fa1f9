/*
 * Each selection event enables the auto-download checkbox exactly when the notify-updates checkbox
 * is selected, and disables it otherwise.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxEnablerListener extends SelectionAdapter {
    final UpdatesTelemetryPage owner;

    CheckboxEnablerListener(UpdatesTelemetryPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        super.widgetSelected(evt);
        owner.autoDownloadButton.setEnabled(owner.notifyUpdatesButton.getSelection());
    }
}
