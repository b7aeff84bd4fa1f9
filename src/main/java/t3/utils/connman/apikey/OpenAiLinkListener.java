package t3.utils.connman.apikey;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * A listener that opens the relevant link in the default browser when it is clicked.
 */
class OpenAiLinkListener extends SelectionAdapter {
    final AiHelperSettings owner;

    OpenAiLinkListener(AiHelperSettings owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reacts only to the exact OpenAI key URL carried as link text.
        if (e.text.equals("https://platform.openai.com/account/api-keys")) {
            Program.launch("https://platform.openai.com/account/api-keys");
        }
    }
}
