/*
 * Handler for the read preference checkbox: enables the replica read preference settings to match
 * it, and enables the dependent control only while both it and the option checkbox are selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReadOnlyToggleListener extends SelectionAdapter {

    final CertificateDialog owner;
    ReadOnlyToggleListener(CertificateDialog owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {

        owner.setReplicaReadPrefEnabled(owner.readPrefCheckbox.getSelection());
        owner.dependentControl.setEnabled(owner.optionCheckbox.getSelection() && owner.readPrefCheckbox.getSelection());
    }
}
