/*
 * Keeps toolbar icons in step with each item's enabled state on every paint of the toolbar. A
 * disabled item gets a greyed copy of its registry icon, and an enabled one gets the registry icon
 * back. This listener creates the greyed images and disposes each one when it is replaced or no
 * longer needed.
 */
package t3.utils.gui.color;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.SwtUtils;

class ToolItemPaintListener implements PaintListener {
    final Map paintMap;
    final ColorSchemeEditor owner;
    /**
     * Holds the greyed image currently set on each disabled item. Registry icons are never put
     * here, so this listener never disposes them.
     */
    private final Map<ToolItem, Image> disabledImages = new HashMap<ToolItem, Image>();
    
    ToolItemPaintListener(ColorSchemeEditor owner, Map paintMap) {
        this.owner = owner;
        this.paintMap = paintMap;
    }

    @Override
    public void paintControl(PaintEvent e) {
       for (Map.Entry entry : (Set<Map.Entry>) paintMap.entrySet()) {
           ToolItem item = (ToolItem) entry.getKey();
           GuiIcon icon = (GuiIcon) entry.getValue();

           if (!item.isEnabled() && item.getImage() != null) {
               // The greyed image is derived from the registry icon and reused across paints.
               Image old = disabledImages.get(item);
               // Regenerate when there is no cached copy or the item shows some other image, for
               // example the registry icon restored while the item was enabled. The superseded
               // greyed copy is disposed only after the new one is set.
               if (old == null || item.getImage() != old) {
                   Image greyed = SwtUtils.createDisabledImage(IconRegistry2.getIcon(icon));
                   item.setImage(greyed);
                   disabledImages.put(item, greyed);
                   if (old != null) {
                       old.dispose();
                   }
               }
           } else {
               // The registry icon is set on every paint, even if already present. The cached
               // greyed copy is disposed only after the swap, so the item is never left holding a
               // disposed image.
               item.setImage(IconRegistry2.getIcon(icon));
               Image old = disabledImages.remove(item);
               if (old != null) {
                   old.dispose();
               }
           }
       }
    }
}
