/*
 * Forwards an SWT widget selection to the owning tab's addIndex method; the event only triggers
 * the call and is otherwise ignored.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexActionListenerAlt extends SelectionAdapter {
    final IndexManagerTab panel;
    
    IndexActionListenerAlt(IndexManagerTab parentComposite) {
        panel = parentComposite;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.addIndex();
    }
}
