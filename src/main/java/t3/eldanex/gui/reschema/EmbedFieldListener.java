/*
 * Selection handler that calls the panel's embedIntoPrevious, the same call EmbedFieldToolListener
 * makes; the event's details are not read.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmbedFieldListener
extends SelectionAdapter {
    final ReschemaPanel panel;

    EmbedFieldListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        this.panel.embedIntoPrevious();
    }
}
