/*
 * Sends right-button presses to the context menu and left-button double-clicks to the default JSON
 * action on ExplainCanvas.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class RootMouseListener extends MouseAdapter {
    final Composite composite;
    final ExplainCanvas root;

    RootMouseListener(ExplainCanvas root, Composite composite) {
        this.root = root;
        this.composite = composite;
    }

    public void mouseDown(MouseEvent event) {
        // Button 3 is the right button in SWT; the point is mapped through display coordinates
        // back into the same control.
        if (event.button == 3) {
            Point click = composite.toControl(composite.toDisplay(event.x, event.y));
            root.showContextMenu(click.x, click.y);
        }
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        // Only left-button double-clicks trigger openDefault, which acts on the hovered node
        // rather than on the point.
        if (event.button == 1) {
            Point click = composite.toControl(composite.toDisplay(event.x, event.y));
            root.openDefault(click.x, click.y);
        }
    }
}
