/*
 * Opens the support page with the system's default handler when the dialog's support link is
 * clicked. The URL carries source, medium and campaign tags that identify this dialog and link.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.support.SupportUrlBuilder;

class ContactSupportListener extends SelectionAdapter {
    final ConnectivityFailureDialog dialog;

    ContactSupportListener(final ConnectivityFailureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent paramSelectionEvent) {
        final var url = SupportUrlBuilder.buildSupportUrl()
                .withSource("connectivity-failure-dialog")
                .withMedium("link")
                .withCampaign("contact-support")
                .asString();
        // Program.launch hands the URL to the operating system rather than opening it inside the
        // application.
        Program.launch(url);
    }
}
