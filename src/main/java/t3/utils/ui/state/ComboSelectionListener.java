/*
 * Persists a combo binding's state whenever an item is selected in the combo.
 */
package t3.utils.ui.state;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {
    
    final ComboStateBinding combo;
    
    ComboSelectionListener(ComboStateBinding combo) {
        this.combo = combo;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        combo.saveOwnState();
    }

}
