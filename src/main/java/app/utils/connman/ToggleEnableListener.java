/*
 * Selection handler that keeps the dependent control enabled only while both the option and read
 * preference checkboxes are selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEnableListener extends SelectionAdapter {

    final CertificateDialog owner;
    ToggleEnableListener(CertificateDialog owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {

        owner.dependentControl.setEnabled(owner.optionCheckbox.getSelection() && owner.readPrefCheckbox.getSelection());
    }
}
