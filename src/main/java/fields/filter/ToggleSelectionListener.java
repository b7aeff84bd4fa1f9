/*
 * On selection, calls tickAll on the owning FieldSelectorPanel, always passing true whatever the
 * event holds.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter{    
    final FieldSelectorPanel owner;
        
    ToggleSelectionListener(FieldSelectorPanel panel){
        owner = panel;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.tickAll(true);
    }
}
