/*
 * Selection handler that toggles the visual builder of the QueryTabBase panel it was constructed
 * with.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearFilterListener  extends SelectionAdapter {
    
    final QueryTabBase panel;

    ClearFilterListener(QueryTabBase panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(SelectionEvent arg0) {
        panel.toggleVisualBuilder();
    }

}
