package t3.utils.connman.apikey;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * A listener that simply launches the relevant link in the default browser when a link is clicked.
 */
class AzureLinkListener extends SelectionAdapter {
    final AiHelperSettings owner;

    AzureLinkListener(AiHelperSettings owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Opens the portal only when the clicked link text equals this URL.
        if (e.text.equals("https://portal.azure.com")) {
            Program.launch("https://portal.azure.com");
        }
    }
}
