/*
 * Opens a popup menu on the editor's shell that lists each registered scheme entry by its tab
 * title. Choosing an entry applies its scheme through ApplySchemeMenuListener.
 */
package t3.utils.gui.color;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class CopyColorsMenuListener extends SelectionAdapter {
    final Composite parentComposite;
    final ColorSchemeEditor owner;        
    
    CopyColorsMenuListener(ColorSchemeEditor owner, Composite parentComposite) {
        this.owner = owner;
        this.parentComposite = parentComposite;
    }        
            
    @Override
    public void widgetSelected(SelectionEvent event) {
        Menu menu = new Menu(parentComposite.getShell(), SWT.POP_UP);
        // A new menu is built on each click, so it reflects the current schemeEntries. If
        // schemeEntries was never set, the loop throws NullPointerException.
        for (SchemeEntry entry : (List<SchemeEntry>)owner.schemeEntries) {
            // The items use CHECK style, but none is set checked here.
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(entry.getTabTitle());
            item.addSelectionListener(new ApplySchemeMenuListener(this, entry));
        }
        menu.setVisible(true);
    }           
}
