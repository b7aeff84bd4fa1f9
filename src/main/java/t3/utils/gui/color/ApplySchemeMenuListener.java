/*
 * Applies the scheme from a chosen copy-colors menu entry to the owning editor's rows. The entry's
 * supplier is called on each selection, so the scheme is fetched at click time.
 */
package t3.utils.gui.color;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySchemeMenuListener extends SelectionAdapter {
    final CopyColorsMenuListener menuListener;
    final SchemeEntry entry;
    
    ApplySchemeMenuListener(CopyColorsMenuListener menuListener, SchemeEntry entry) {
        this.menuListener = menuListener;
        this.entry = entry;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        menuListener.owner.applyScheme((ColorScheme) entry.getSchemeSupplier().get());
    }    
}
