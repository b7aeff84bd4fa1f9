/*
 * Forwards the text of a clicked link to the license dialog, which appends tracking parameters and
 * opens it with the system's default program.
 */
package t3.common.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LicenseLinkListener extends SelectionAdapter {
    final UltimateLicenseDialog dialog;

    LicenseLinkListener(UltimateLicenseDialog ultimateLicenseDialog) {
        dialog = ultimateLicenseDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.openLicenseLink(e.text);
    }
}
