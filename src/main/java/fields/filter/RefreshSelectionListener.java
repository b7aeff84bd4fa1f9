/*
 * Calls the owning FieldSelectorPanel's moveDown whenever the widget it is attached to is
 * selected, regardless of event details.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter{
    final FieldSelectorPanel owner;
        
    RefreshSelectionListener(FieldSelectorPanel panel){
        owner = panel;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.moveDown();
    }
}
