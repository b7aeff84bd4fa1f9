/*
 * Selection handler that empties the text field passed in at construction; each instance clears
 * one field, so several buttons can share the class.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class ClearTextListener extends SelectionAdapter {

    final Text textField;
    final CertificateDialog owner;

    ClearTextListener(CertificateDialog owner, Text textField) {

        this.owner = owner;
        this.textField = textField;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {

        textField.setText("");
    }
}
