/*
 * Toolbar action that restores every row from the editor's default scheme through resetToDefault.
 */
package t3.utils.gui.color;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetToDefaultListener extends SelectionAdapter {
    final ColorSchemeEditor owner;
    
    ResetToDefaultListener(ColorSchemeEditor owner) {
        this.owner = owner;
    }
     
    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.resetToDefault();
    }
}
