package t3.utils.connman.apikey;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * A listener that when an Azure link is clicked, opens the azure portal in the default browser.
 */
class AzurePortalListener extends SelectionAdapter {
    final AiHelperSettings owner;

    AzurePortalListener(AiHelperSettings panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Opens the portal only for a link whose text equals this exact URL.
        if (e.text.equals("https://portal.azure.com")) {
            Program.launch("https://portal.azure.com");
        }
    }
}
