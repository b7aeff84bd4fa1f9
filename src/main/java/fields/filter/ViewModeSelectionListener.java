/*
 * On selection, reads the owner's sortCombo text and sorts by the SortOrder constant of that exact
 * name.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.tableview.SortOrder;

class ViewModeSelectionListener extends SelectionAdapter{    
    final FieldSelectorPanel owner;
    
    ViewModeSelectionListener(FieldSelectorPanel panel){
        owner = panel;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        // valueOf throws IllegalArgumentException if the combo text is not an exact constant name.
        owner.sortBy(SortOrder.valueOf(owner.sortCombo.getText()));
    }
}
