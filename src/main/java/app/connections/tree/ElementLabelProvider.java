/*
 * Supplies text, icon, font and color for nodes in a JFace tree. Repositories show their location
 * after the name, connection handlers get an icon overlaid with their chosen color, folders use
 * the dialog title font, and nodes marked special get a disabled icon and grey text. Elements that
 * are not nodes fall back to the default label behavior.
 */
package app.connections.tree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.repo.LocalRepository;
import app.utils.connman.ColorPreferenceStore;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.gui.ImageCache;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ElementLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof TreeNode) {
            String name = ((TreeNode) element).getName();
            if (element instanceof LocalRepository) {
                String path = ((LocalRepository) element).getLocation();
                // Appends the repository location in parentheses after the name.
                name += " (" + path + ")";
            }
            return name;
        }

        return super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof TreeNode) {
            GuiIcon guiIcon = ((TreeNode) element).getIcon();
            Image icon = IconRegistry.getIcon(guiIcon);

            if (element instanceof MongoDbHandler) {
                Color color = ((MongoDbHandler) element).getColorPreferences()
                        .getColor();

                // A 20 by 16 tile in the handler's color; with no color set, the overlay gets a
                // null tile.
                Image customColor = color == null ? null : ImageCache.createColorTile(color, 20, 16);
                icon = ImageCache.createOverlayIcon(customColor, IconRegistry2.getIconPath(guiIcon));
            }

            // Special nodes get a disabled-looking copy of whichever icon was chosen above.
            return ((TreeNode) element).isSpecial() ? WidgetFactory2.createDisabledImage(icon) : icon;
        }

        // Elements that are not tree nodes always get a disabled image.
        return WidgetFactory2.createDisabledImage(super.getImage(element));
    }

    @Override
    public Font getFont(Object element) {
        // Top-level folders use the main dialog title font.
        if (element instanceof FolderNode) {
            return FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, SwtUtils.getDisplay());
        }

        return super.getFont(element);
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof TreeNode) {
            // A null color keeps the viewer's default; special nodes use the theme's disabled text
            // color, or system grey if the theme has none.
            return ((TreeNode) element).isSpecial() ?
                    Theme.resolveColorFrom("text-table-disabled", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)) :
                    null;
        }

        return null;
    }

}
