/*
 * Button selection listener bound to one MapReduceTab; it forwards every click to that view's
 * copyScript and keeps no state of its own.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
    final MapReduceTab view;

    ReloadSelectionListener(MapReduceTab view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Copies the owning view's job to the clipboard.
        view.copyScript();
    }
}
