/*
 * Supplies accessible names for tool bar items from a map keyed by the ToolItem objects
 * themselves, using the requested child id as the item index.
 */
package t3.utils.accessibility;

import java.util.Map;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class ToolBarNameListener extends AccessibleAdapter {
    final ToolBar toolBar;
    final Map<Object, Object> itemNames;

    ToolBarNameListener(ToolBar toolBar, Map<Object, Object> names) {
        this.toolBar = toolBar;
        this.itemNames = names;
    }

    @Override
    public void getName(AccessibleEvent e) {
        if (e.childID >= 0 && e.childID < toolBar.getItemCount()) {
            ToolItem item = toolBar.getItem(e.childID);
            // Items missing from the map leave the result unchanged, unlike TabNameListener, which
            // writes null for a missing key.
            if (item != null && itemNames.containsKey(item)) {
                e.result = (String) itemNames.get(item);
            }
        }
    }
}
