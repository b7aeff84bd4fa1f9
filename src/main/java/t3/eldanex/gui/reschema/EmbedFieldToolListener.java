/*
 * Selection handler with the same body as EmbedFieldListener: any selection calls the panel's
 * embedIntoPrevious without reading the event.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmbedFieldToolListener
extends SelectionAdapter {
    final ReschemaPanel panel;

    EmbedFieldToolListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        this.panel.embedIntoPrevious();
    }
}
