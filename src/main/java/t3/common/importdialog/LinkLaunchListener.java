/*
 * Opens the text of a clicked link with the system's default program; for an SWT Link that text is
 * the anchor's href, or its label when there is no href.
 */
package t3.common.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkLaunchListener extends SelectionAdapter {

    final ImportLicenseDialog owner;

    LinkLaunchListener(ImportLicenseDialog targetTab) {
        this.owner = targetTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(e.text);
    }
}
