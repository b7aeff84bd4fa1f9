/*
 * Toolbar action that sets every row to ColorPreset.NONE through the editor's setAllNone, which
 * also refreshes the table.
 */
package t3.utils.gui.color;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetAllNoneListener extends SelectionAdapter {
    final ColorSchemeEditor owner;
    
    SetAllNoneListener(ColorSchemeEditor owner) {
        this.owner = owner;
    }
             
    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.setAllNone();
    }
}
