/*
 * Launches the selection event's text with Program.launch only after it parses as a URI; a parse
 * or launch exception is logged, not thrown.
 */
package t3.utils.widgets;

import java.net.URI;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

class LinkSelectionListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent event) {
        try {
            URI.create(event.text);
            Program.launch(event.text);
        } catch (Exception ex) {
            Logger.error(ex, "Unable to execute link.");
        }
    }
}
