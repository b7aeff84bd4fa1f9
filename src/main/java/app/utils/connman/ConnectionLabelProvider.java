/*
 * Supplies the name, icon and text colour for each row of the connection list, asking the
 * ConnectionListPanel about checked, full-selection and dimmed state. Rows that are not
 * connections get empty text and the generic server icon, and greyed icon copies are made lazily
 * and freed in dispose.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import java.util.HashMap;
import java.util.Map;

import app.utils.AppInfo;
import app.utils.AppFeature;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class ConnectionLabelProvider extends ColumnLabelProvider {

    final ConnectionListPanel filter;
    /**
     * Maps each source icon to its disabled copy; entries are created by getImage and owned by
     * this provider.
     */
    private final Map<Image, Image> disabledImages = new HashMap<>();
    ConnectionLabelProvider(ConnectionListPanel filter) {

        this.filter = filter;
    }

    @Override
    public String getText(Object nodeInTree) {

        if (!(nodeInTree instanceof Connection2)) {
            return "";
        }

        Connection2 info = (Connection2)nodeInTree;
        return info.getName();
    }

    @Override
    public Image getImage(Object element) {

        if (element instanceof Connection4) {

            Connection4 conn = (Connection4) element;
            // The read-only icon variant is used only when the READ_ONLY_LOCK feature is
            // available; otherwise a read-only connection shows the plain icon.
            Image image =  ServerIcons.getServerIcon(!AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) ? false : conn.isReadOnly());

            // Unchecked entries are greyed out once the selection is full. Disabled images are
            // cached per source image and disposed with this provider.
            if (filter.isNotChecked(conn) && filter.isSelectionFull()) {
                Image disabled = disabledImages.get(image);
                if (disabled == null) {
                    disabled = new Image(image.getDevice(), image, SWT.IMAGE_DISABLE);
                    disabledImages.put(image, disabled);
                }
                return disabled;
            }
            return image;
        }
        return IconRegistry2.getIcon(GuiIcon.Server);
    }

    @Override
    public Color getForeground(Object element) {

        if (element instanceof Connection2) {
            Connection2 conn = (Connection2)element;
            // Dimmed connections are drawn in dark grey; all others keep the default colour.
            return filter.isDimmed(conn) ?
                Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY) :
                super.getForeground(element);
        }
        return super.getForeground(element);
    }

    @Override
    public void dispose() {

        // Only the disabled copies made here are disposed; the source icons are left alone.
        for (Image disabled : disabledImages.values()) {
            disabled.dispose();
        }
        disabledImages.clear();
        super.dispose();
    }
}
