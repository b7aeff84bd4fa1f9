/*
 * Renders the Color column of the editor table: the option's description as text, its icon, and
 * its RGB as the text color. While the owning editor is disabled, the icon and text color switch
 * to the owner's shared disabled icon and grey. ColorSchemeEditor.setEnabled refreshes the viewer
 * so the switch shows.
 */
package t3.utils.gui.color;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.gui.ColorUtil;
import t3.utils.widgets.StyledColumnLabelProvider;

class ColorLabelProvider extends StyledColumnLabelProvider {
    final ColorSchemeEditor owner;
    
    ColorLabelProvider(ColorSchemeEditor owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        if (element instanceof ColorRow) {
            ColorRow colorRow = (ColorRow) element;
            return new StyledString(colorRow.getOption().getDescription());
        } else {            
            return new StyledString("");
        }
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof ColorRow) {
            ColorRow colorRow = (ColorRow) element;
            if (owner.enabled == true) {
                return colorRow.getOption().getIcon();
            } else {
                return owner.disabledIcon;
            }
        }
        return null;
    }
    
    @Override
    public Color getForeground(Object element) {
        if (element instanceof ColorRow) {
            ColorRow colorRow = (ColorRow) element;
            if (owner.enabled == true) {
                // ColorUtil turns the RGB into an SWT Color. For presets the RGB follows the
                // current theme, so a Red row is drawn as 211,47,39 in light mode and 235,109,109
                // in dark mode.
                return ColorUtil.getColor(colorRow.getOption().getRGB());
            } else {
                return owner.disabledForeground;
            }
        }
        return null;
    }
}
