/*
 * Handles clicks on the Azure deployment link. SWT puts the clicked anchor's href in the event
 * text, and the listener opens it with the system handler only when it equals the expected
 * deployment address.
 */
package t3.utils.connman.apikey;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class DeploymentLinkListener extends SelectionAdapter {

    final AiHelperSettings panel;


    DeploymentLinkListener(AiHelperSettings aihelpersettings)
    {
        panel = aihelpersettings;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent)
    {
        String text = selectionevent.text;
        String url = "https://oai.azure.com/resource/deployments";
        // Any other text launches nothing.
        if (text.equals(url)) {
            Program.launch(url);
        }
    }
}
