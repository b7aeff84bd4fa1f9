/*
 * Tracks one control and whether it should be highlighted. The constructor attaches a
 * SearchHighlightPainter, built with this overlay, as a paint listener on the control's parent.
 * The painter can therefore read the overlay's control and its flag whenever the parent repaints.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ControlOverlay {
    final Control control;
    private final Composite overlayParent;
    boolean highlighted = false;

    private PaintListener paintListener = new SearchHighlightPainter(this);

    /**
     * Adds the parent's offset to the control's bounds, going up only one level. For example, a
     * control at (10, 5) inside a parent at (100, 40) gives (110, 45) with the same size.
     */
    private Rectangle getAbsoluteBounds() {
        Rectangle rect = this.control.getBounds();
        int x = rect.x;
        int y = rect.y;
        int width = rect.width;
        int height = rect.height;

        Composite parent = this.control.getParent();
        Rectangle parentRect = parent.getBounds();

        int absoluteX = x + parentRect.x;
        int absoluteY = y + parentRect.y;

        return new Rectangle(absoluteX, absoluteY, width, height);
    }

    public ControlOverlay(Control control, Composite overlayParent) {
        this.control = control;
        this.overlayParent = overlayParent;
        // The listener goes on the parent, not the control, so it runs on the parent's paint
        // events.
        control.getParent().addPaintListener(paintListener);
    }

    /**
     * Only stores the flag and triggers no repaint, so a change shows after the parent next
     * paints.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public Control getControl() {
        return this.control;
    }
}
