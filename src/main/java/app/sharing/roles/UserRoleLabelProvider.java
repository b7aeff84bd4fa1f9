/*
 * Paints the role column of the access list. The role name is drawn with a leading space. Rows
 * that RoleEditingSupport allows to be edited also get the editor's expand icon at the right edge
 * and a rectangle around the text. The first cell's clipping rectangle is stored in the shared
 * clippingCache array, and its width places the icon and sizes the box for every later row.
 */
package app.sharing.roles;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import app.model.AccessRole;
import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.SwtUtils;

class UserRoleLabelProvider extends DelegatingStyledCellLabelProvider {
    final AccessListEditor editor;
    final Rectangle[] clippingCache;
    final RoleEditingSupport editingSupport;

    UserRoleLabelProvider(AccessListEditor editor, IStyledLabelProvider provider, Rectangle[] clippingCache, RoleEditingSupport editingSupport) {
        super(provider);
        this.editor = editor;
        this.clippingCache = clippingCache;
        this.editingSupport = editingSupport;
    }

    @Override
    protected void paint(Event event, Object element) {
        if (element instanceof AccessRow) {
            int PAD_X = Platform2.isLinux() ? SwtUtils.scaleX(1) : SwtUtils.scaleX(3);
            int pad_y;

            String text = getStyledText(element).getString();
            Rectangle imageBounds = editor.expandIcon.getBounds();
            // Centres the content vertically using the expand icon's height, e.g. a 24-pixel row
            // and a 16-pixel icon give 4; the value is clamped so it is never negative.
            pad_y = Math.max(0, (event.height - imageBounds.height) / 2);

            event.gc.drawText(text, event.x + PAD_X, event.y + pad_y, true);

            // Filled once from the first painted row; later rows, and any other holder of the same
            // array, reuse that clipping width.
            if (clippingCache[0] == null) {
                clippingCache[0] = event.gc.getClipping();
            }

            if (editingSupport.canEdit(element)) {
                // Places the icon 5 pixels in from the right of the cached clip width, e.g. a
                // width of 120 and a 16-pixel icon give x = 99.
                int x = clippingCache[0].width - imageBounds.width - 5;
                event.gc.drawImage(editor.expandIcon, event.x + x, event.y + pad_y);
            }


            // The colour is set after the text has been drawn, so it applies to the rectangle
            // drawn below.
            if ((event.detail & SWT.SELECTED) != 0 && (!Platform2.isWindows() || ThemeSettings.instance.isDarkTheme())) {
                event.gc.setForeground(ColorUtil.rgb(193, 192, 192));
            } else {
                event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
            }

            Point fullBounds = event.gc.stringExtent(text);
            if (editingSupport.canEdit(element)) {
                // drawing a rectangle around the role text
                event.gc.drawRectangle(event.x + PAD_X, event.y + pad_y, clippingCache[0].width - 5, fullBounds.y);
            }
        } else {
            super.measure(event, element);
        }
    }

    @Override
    protected StyledString getStyledText(Object element) {
        AccessRole role = null;
        if (element instanceof AccessRow) {
            AccessRow row = (AccessRow) element;
            role = row.getWizard();
        }
        // Rows without a role, and elements that are not rows, get an empty string.
        return role != null ? new StyledString(" " + role.getDisplayName()) : new StyledString("");
    }
}
