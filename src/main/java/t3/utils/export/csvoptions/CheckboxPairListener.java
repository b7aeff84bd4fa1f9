/*
 * Selection handler for two checkboxes: on a click of either it passes both boxes' current states
 * to the owner's header font style setter, then reports a change.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxPairListener extends SelectionAdapter {
    final Button checkbox1;
    final Button checkbox2;
    final ExportSettingsPanel owner;

    CheckboxPairListener(ExportSettingsPanel owner, Button checkbox1, Button checkbox2) {
        this.owner = owner;
        this.checkbox1 = checkbox1;
        this.checkbox2 = checkbox2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Both states are read fresh, so the constructor's argument order decides which flag each
        // box drives.
        owner.setHeaderFontStyle(checkbox1.getSelection(), checkbox2.getSelection());
        owner.changeAction.run();
    }
}
