/*
 * Persists a checkbox binding's state each time its button is selected or cleared, by calling
 * saveOwnState on the binding.
 */
package t3.utils.ui.state;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter {
    
    final CheckboxStateBinding checkbox;
    
    CheckboxSelectionListener(CheckboxStateBinding checkbox) {
        this.checkbox = checkbox;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        checkbox.saveOwnState();
    }

}
