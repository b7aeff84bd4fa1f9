/*
 * Paints the avatar column of the access list. Each AccessRow gets a 32-pixel circle: filled black
 * with up to two initials when the row is shared, and a dotted outline otherwise. Initials come
 * from the row's label, then from its hint, and fall back to "NA" when the editor reports invalid
 * characters or nothing is left.
 */
package app.sharing.roles;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.SwtUtils;

class InitialsAvatarLabelProvider extends DelegatingStyledCellLabelProvider {
    final AccessListEditor editor;

    InitialsAvatarLabelProvider(AccessListEditor editor, IStyledLabelProvider provider) {
        super(provider);
        this.editor = editor;
    }

    @Override
    protected void paint(Event event, Object element) {
        if (element instanceof AccessRow) {
            AccessRow owner = (AccessRow) element;
            // Half the circle's diameter: the oval is 2 * boxSize wide and starts boxSize above
            // the row's vertical midpoint y, so it is centred on that line.
            int boxSize = 16;

            Rectangle bounds = event.getBounds();
            int x = event.x;
            int y = event.y + (bounds.height / 2);

            GC gc = event.gc;
            gc.setAntialias(SWT.ON);

            // Selected rows on non-Windows platforms or in the dark theme get a light grey text
            // colour; otherwise shared rows draw white text on the black circle and unshared rows
            // use dark grey.
            if ((event.detail & SWT.SELECTED) != 0 && (!Platform2.isWindows() || ThemeSettings.instance.isDarkTheme())) {
                gc.setForeground(ColorUtil.rgb(193, 192, 192));
            } else {
                gc.setForeground(Display.getDefault().getSystemColor(owner.isShared() ? SWT.COLOR_WHITE : SWT.COLOR_DARK_GRAY));
            }

            if (owner.isShared()) {
                gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
                gc.fillOval(SwtUtils.scaleX(x), SwtUtils.scaleY(y - boxSize), 2 * boxSize, 2 * boxSize);

                // two letters from the name, falling back to the e-mail address
                String initials = "";
                boolean invalidCharacters = false;
                if (!owner.getLabel().isEmpty()) {
                    // Takes the first character of each whitespace-separated word, e.g. "red fox
                    // den" gives "rfd"; letter case is kept on this path.
                    initials = Arrays.stream(owner.getLabel().split("\\s")).filter(part -> !part.isEmpty()).map(part -> part.substring(0, 1)).collect(Collectors.joining());
                    if (initials.length() > 2) {
                        // Three or more initials shrink to the first and last, so "rfd" becomes
                        // "rd".
                        initials = initials.charAt(0) + String.valueOf(initials.charAt(initials.length() - 1));
                    }
                    // A single word yields one initial, so the first two characters of the label
                    // are used instead, uppercased: "admin" becomes "AD".
                    if (initials.length() < 2) {
                        initials = owner.getLabel().substring(0, Math.min(2, owner.getLabel().length())).toUpperCase();
                    }
                    invalidCharacters = editor.hasInvalidCharacters(initials);
                }

                // The hint replaces the initials when the label is empty or when its initials
                // contain characters the editor rejects.
                if (!owner.getHint().isEmpty() && (invalidCharacters || owner.getLabel().isEmpty())) {
                    initials = owner.getHint().substring(0, 2).toUpperCase();
                }

                // Checks the result a second time, so initials taken from the hint that contain
                // invalid characters also end up as "NA".
                initials = !editor.hasInvalidCharacters(initials) && !initials.isEmpty() ? initials : "NA";
                // Centres the text horizontally on the circle by subtracting half its rendered
                // width from the centre x + boxSize; on Linux the text is shifted one pixel left
                // and one pixel up.
                gc.drawText(
                        initials,
                        SwtUtils.scaleX(x + boxSize - gc.stringExtent(initials).x / 2 - (Platform2.isLinux() ? 1 : 0)),
                        SwtUtils.scaleY(y - boxSize / 2 - (Platform2.isLinux() ? 1 : 0)), true
                );

            } else {
                gc.setLineStyle(SWT.LINE_DOT);
                gc.drawOval(SwtUtils.scaleX(x), SwtUtils.scaleY(y - boxSize), 2 * boxSize, 2 * boxSize);
            }


        } else {
            super.measure(event, element);
        }
    }

    @Override
    protected StyledString getStyledText(Object element) {
        return super.getStyledText(element);
    }
}
