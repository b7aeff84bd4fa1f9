/*
 * Forwards a selection event from an SWT widget to the owning index tab's dropIndex method,
 * ignoring the event details.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexActionListener extends SelectionAdapter {
    final IndexManagerTab panel;
    
    IndexActionListener(IndexManagerTab parentComposite) {
        panel = parentComposite;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.dropIndex();
    }
}
