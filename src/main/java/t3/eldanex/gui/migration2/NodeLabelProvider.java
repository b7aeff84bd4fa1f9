/*
 * Gives tree cells their text and foreground color by casting each element to ViewNode and asking
 * the node. An element of any other type fails with a class cast.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Delegates label and foreground color for nodes to their underlying models.
 *
 */
class NodeLabelProvider extends ColumnLabelProvider {
    final FieldTreeComposite owner;

    NodeLabelProvider(FieldTreeComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object obj) {
        return ((ViewNode)obj).getText();
    }

    @Override
    public Color getForeground(Object obj) {
        final ViewNode n = (ViewNode)obj;
        return n.getForeground();
    }
}
