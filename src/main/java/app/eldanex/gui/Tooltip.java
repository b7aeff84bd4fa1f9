/*
 * Creates and immediately shows a borderless tool popup beside a given point, with the message
 * text and, optionally, a "Learn more" link inside a LinkPanel. Mouse and hover listeners that
 * hold this instance are attached to the shell, the label and the link. dispose releases the hand
 * cursor and the shell together. Callers can use isCursorInside to test whether the pointer is
 * over the popup, the label or the link.
 */
package app.eldanex.gui;

import static app.utils.gui.ColorUtil.rgb;
import static app.utils.gui.FormLayouts.createGridLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.SwtUtils;

public class Tooltip {
    /**
     * popup shell
     */
    final Shell popupShell;
    /**
     * text label.
     */
    final GridTable textLabel;
    /**
     * Stays null unless appendLearnMore is true.
     */
    GridTable learnMoreLink;
    /**
     * hand cursor
     */
    protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
    /**
     * Static, so it is resolved once when the class loads; Display.getCurrent() returns null off
     * the UI thread, so the class must first be used on the UI thread.
     */
    private static final Color borderColor = Theme.resolveColorFrom("smooth-border", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    /**
     * Create the popup
     */
    public Tooltip(final Point point, Shell parentShell, final String message, boolean appendLearnMore) {
        popupShell = new Shell(parentShell, SWT.NO_TRIM | SWT.TOOL);

        popupShell.setBackground(parentShell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        popupShell.setForeground(parentShell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        popupShell.setLayout(GridLayoutBuilder.create().build());
        popupShell.addMouseListener(new PopupDismissListener(this, parentShell));
        // The custom border is painted only on Windows when a theme is applied; elsewhere the
        // shell has no drawn border.
        if (Platform2.isWindows() && ThemeSettings.instance.isThemeApplied()) {
            popupShell.addPaintListener(e -> {
                GC gc = e.gc;
                gc.setLineWidth(2);
                gc.setForeground(borderColor);
                Rectangle bounds = popupShell.getBounds();
                gc.drawRectangle(0, 0, bounds.width, bounds.height);
            });
        }
        popupShell.addMouseTrackListener(new HoverExitListener(this));
        // Placed to the right of the point by SwtUtils.unscaleX(10), at the same y.
        popupShell.setLocation(point.x + SwtUtils.unscaleX(10), point.y);

        textLabel = new GridTable(popupShell, SWT.NONE);
        textLabel.setText(message);
        // Uses the shell background so the label blends into the popup.
        textLabel.setBackground(popupShell.getBackground());
        textLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        textLabel.addMouseListener(new TooltipDismissListener(this));

        if (appendLearnMore) {
            // add the "Learn more" link
            LinkPanel linkPanel = new LinkPanel(this, popupShell, SWT.NONE);
            linkPanel.setLayout(createGridLayout(1));

            learnMoreLink = new GridTable(linkPanel, SWT.NONE);
            learnMoreLink.setText("Learn more");
            learnMoreLink.setForeground(Theme.resolveColorFrom("links", rgb(68, 128, 234)));
            learnMoreLink.setBackground(popupShell.getBackground());
            // Sets the hand cursor on the link each time the mouse enters it.
            learnMoreLink.addListener(SWT.MouseEnter, e -> learnMoreLink.setCursor(handCursor));
            learnMoreLink.addMouseListener(new RedoMenuListener(this));
        }

        // Packing after all children exist sizes the shell to its content, and doing it before
        // setVisible means the popup first appears at its final size.
        popupShell.pack(true);
        popupShell.setVisible(true);
    }

    /**
     * dispose
     */
    public void dispose() {
        // The guard lets dispose be called repeatedly; after the first call the shell counts as
        // disposed, so the cursor is not disposed twice.
        if (!SwtUtils.isWidgetDisposedOrNull(popupShell)) {
            handCursor.dispose();
            popupShell.dispose();
        }
    }

    /**
     * Returns true if the cursor is above the popup, the text label or the link.
     */
    public boolean isCursorInside() {
        // Returns the control under the pointer, or null when the pointer is not over any control
        // of this display.
        Control control = Display.getCurrent().getCursorControl();
        // When learnMoreLink is null, control is non-null at this point, so that comparison is
        // simply false.
        return control != null && (control == popupShell ||
                control == textLabel ||
                control == learnMoreLink
        );
    }


}
