package app.connections.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Controller responsible for initiating drag-and-drop within the tree.
 */
class NodeDragSource extends DragSourceAdapter {
    final TreeDndSupport view;
    final List draggedTexts = new ArrayList();

    NodeDragSource(final TreeDndSupport view) {
        this.view = view;
    }

    @Override
    public void dragStart(final DragSourceEvent event) {
        // Collects the keys of the selected items being dragged.
        this.draggedTexts.clear();

        TreeNode n0 = null;
        for (Object o : view.treeViewer.getStructuredSelection().toList()) {
            TreeNode n1 = (TreeNode)o;
            final String k1 = view.keyOf(n1);
            // A selection that mixes node classes, or contains a node without a key, cancels the
            // whole drag.
            if (n0 != null && !n0.getClass().equals(n1.getClass()) || k1 == null) {
                // All dragged items must be of the same class and have a key.
                draggedTexts.clear();
                event.doit = false;
                return;
            }

            draggedTexts.add(k1);
            n0 = n1;
        }

        // An empty selection also cancels the drag.
        event.doit = !draggedTexts.isEmpty();
    }

    public void dragSetData(final DragSourceEvent event) {
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            // The text is the prefix followed by the keys, all joined by "_". For prefix "p" and
            // keys "a" and "b" it is "p_a_b".
            event.data = view.prefix + "_" + String.join("_", draggedTexts);
        }
    }
}
