package t3.utils.gui.color;

import java.util.Map;
import java.util.Set;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.SwtUtils;

class ToolItemPaintListener implements PaintListener {
    final Map paintMap;
    final ColorSchemeEditor owner;
    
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
               // The greyed image is derived from the current image, which may already be greyed
               // by an earlier paint.
               item.setImage(SwtUtils.createDisabledImage(item.getImage()));
           } else {
               item.setImage(IconRegistry2.getIcon(icon));
           }
       }
    }
}
