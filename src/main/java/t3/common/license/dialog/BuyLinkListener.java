/*
 * Opens the tracked buy page in the system's default handler when the widget it is attached to is
 * selected. UpsellDialog attaches it to its buy button.
 */
package t3.common.license.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocLinks;

/**
 * Listener that opens the buy page when selected.
 */
class BuyLinkListener extends SelectionAdapter {

    final UpsellDialog dialog;

    BuyLinkListener(final UpsellDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        // The URL carries source, medium and campaign tags that mark the click as coming from the
        // expired-trial dialog.
        Program.launch(
                DocLinks.buyUrl
                        .withSource("freetrialexpire")
                        .withMedium("dialog")
                        .withCampaign("inapp")
                        .asString()
        );
    }
}
