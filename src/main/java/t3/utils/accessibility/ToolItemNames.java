package t3.utils.accessibility;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Holds tool item names in a map that the attached listener reads on every request, so items may
 * be named before or after attach.
 */
public class ToolItemNames {
    final Map<Object, Object> itemNames = new HashMap<>();

    public ToolItemNames() {}

    public ToolItemNames(ToolBar toolBar) {
        this.attach(toolBar);
    }

    /**
     * Registers the tool item names of this instance as accessible names on the given ToolBar.
     */
    public void attach(ToolBar toolBar) {
        // Attaching the same instance to several tool bars shares one map across them.
        AccessibilityUtil.addToolBarNames(toolBar, itemNames);
    }

    /**
     * Set the name of a tool item for accessibility purposes.
     * A null tool item is ignored.
     */
    public void setItemName(ToolItem toolItem, String itemName) {
        if (toolItem != null) {
            itemNames.put(toolItem, itemName);
        }
    }
}
