/*
 * On hover, sets the canvas tooltip to the text description of the node under the pointer, and
 * removes the hover highlight when the pointer leaves.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.Description;
import t3.utils.explain.model.TextDescription;

class RootHoverListener extends MouseTrackAdapter {
    final Composite composite;
    final ExplainCanvas root;

    RootHoverListener(ExplainCanvas root, Composite composite) {
        this.root = root;
        this.composite = composite;
    }

    @Override
    public void mouseHover(MouseEvent event) {
        // Starts as null, so hovering over empty space or over a node without a TextDescription
        // clears any earlier tooltip.
        String text = null;

        DiagramNode node = root.findNodeAt(event.x, event.y);
        if (node != null) {
            Description description = node.getDescription();
            if (description instanceof TextDescription) {
                text = ((TextDescription) description).getText();
            }
        }

        composite.setToolTipText(text);
        super.mouseHover(event);
    }

    /**
     * Clears the highlight so none is left once the pointer is outside the canvas.
     */
    public void mouseExit(MouseEvent event) {
        root.clearHover();
    }
}
