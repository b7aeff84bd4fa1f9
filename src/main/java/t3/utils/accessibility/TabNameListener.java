/*
 * Supplies accessible names for the tabs of a TabFolder2 by looking up each tab's text in a
 * caller-supplied map.
 */
package t3.utils.accessibility;

import java.util.Map;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.widgets.TabFolder2;

class TabNameListener extends AccessibleAdapter {
    final TabFolder2 tabFolder;
    final Map<String, Object> itemNames;

    TabNameListener(TabFolder2 tabFolder, Map<String, Object> names) {
        this.tabFolder = tabFolder;
        this.itemNames = names;
    }

    @Override
    public void getName(AccessibleEvent e) {
        // Child ids outside the current tab range are ignored. A tab whose text has no entry sets
        // the result to null.
        if (e.childID >= 0 && e.childID < tabFolder.getItemCount()) {
            CTabItem item = tabFolder.getItem(e.childID);
            e.result = (String) itemNames.get(item.getText());
        }
    }
}
