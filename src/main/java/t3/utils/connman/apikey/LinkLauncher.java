package t3.utils.connman.apikey;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * A listener that launches a link in the default browser when a link is clicked.
 */
class LinkLauncher extends SelectionAdapter {
    final String url;
    final ApiKeyPanel panel;

    /**
     * Constructs a new link launcher.
     * @param panel The panel owning the link
     * @param url The URL to open
     */
    LinkLauncher(ApiKeyPanel panel, String url) {
        this.panel = panel;
        this.url = url;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only opens the link whose text equals the configured URL; selections of any other anchor
        // are ignored.
        if (e.text.equals(url)) {
            Program.launch(url);
        }
    }
}
