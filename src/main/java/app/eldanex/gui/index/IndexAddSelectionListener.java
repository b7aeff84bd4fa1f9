/*
 * Relays an SWT selection event to pasteIndex on the index tab passed to the constructor, ignoring
 * the event itself.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexAddSelectionListener extends SelectionAdapter {
    final IndexManagerTab panel;

    IndexAddSelectionListener(IndexManagerTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.pasteIndex();
    }
}
