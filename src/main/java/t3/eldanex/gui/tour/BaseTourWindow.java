/*
 * Base JFace window for the tour popups, holding a fixed width, a height that can change, and a
 * themed background colour. Its geometry helpers work on the window's shell and do nothing while
 * that shell has not been created yet or has already been disposed.
 */
package t3.eldanex.gui.tour;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;

public abstract class BaseTourWindow extends Window {

    protected final int width;
    /**
     * Not final because FeatureTourWindow.resizeToContent recomputes it from its label heights.
     */
    protected int height;
    protected Color backgroundColor;

    protected BaseTourWindow(Shell parentShell, int width, int height) {
        super(parentShell);
        // Uses the theme's primary-background colour, falling back to a system colour;
        // Display.getCurrent() means this constructor must run on the UI thread.
        this.backgroundColor = Theme.resolveColorFrom("primary-background", Display.getCurrent().getSystemColor(1));
        this.width = width;
        this.height = height;
    }

    public void applyRectangle(Rectangle bounds) {
        Shell shell = this.getShell();
        // getShell is null until the window has been created, so calls made before open are
        // dropped rather than failing.
        if (SwtUtils.isWidgetDisposedOrNull(shell)) {
            return;
        }

        shell.setLocation(bounds.x, bounds.y);
        shell.setSize(bounds.width, bounds.height);
    }

    public void applyBounds(int x, int y, int w, int h) {
        Shell shell = this.getShell();
        if (SwtUtils.isWidgetDisposedOrNull(shell)) {
            return;
        }

        shell.setLocation(x, y);
        shell.setSize(w, h);
    }

    public void moveTo(int x, int y) {
        Shell shell = this.getShell();
        if (SwtUtils.isWidgetDisposedOrNull(shell)) {
            return;
        }

        shell.setLocation(x, y);
    }

    public void moveToPoint(Point point) {
        Shell shell = this.getShell();
        if (SwtUtils.isWidgetDisposedOrNull(shell)) {
            return;
        }

        shell.setLocation(point.x, point.y);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
