/*
 * Pairs a menu title with a supplier of a ColorScheme. The supplier is called each time the entry
 * is chosen, and its result is cast to ColorScheme.
 */
package t3.utils.gui.color;

import java.util.function.Supplier;

public class SchemeEntry {
    private String tabTitle;
    private Supplier schemeSupplier;
    
    public SchemeEntry(String tabTitle, Supplier schemeSupplier) {
        this.tabTitle = tabTitle;
        this.schemeSupplier = schemeSupplier;
    }
    
    public String getTabTitle() {
        return this.tabTitle;
    }
    
    public Supplier getSchemeSupplier() {
        return this.schemeSupplier;
    }
}
