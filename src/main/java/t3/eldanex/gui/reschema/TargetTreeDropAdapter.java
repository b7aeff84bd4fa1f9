package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

import t3.eldanex.gui.schema.tree.SchemaNode;
import t3.eldanex.gui.schema.tree.TreeNode;

/**
 * Drop side of the target tree: the fields dragged from it (the panel's pendingFields) move
 * before or after the field they are dropped on, among the same siblings.
 */
class TargetTreeDropAdapter extends ViewerDropAdapter {
    final ReschemaPanel panel;

    TargetTreeDropAdapter(ReschemaPanel panel, TreeViewer viewer) {
        super(viewer);
        this.panel = panel;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        if (panel.pendingFields == null || panel.pendingFields.isEmpty() || !(target instanceof SchemaNode)) {
            return false;
        }
        SchemaNode targetNode = (SchemaNode) target;
        // _id keeps the first slot, so nothing is dropped before it.
        if (targetNode.getPath().equals("_id") && getCurrentLocation() != LOCATION_AFTER) {
            return false;
        }
        TreeNode parent = targetNode.getParent();
        for (Object o : panel.pendingFields) {
            // Every dragged field must be a sibling of the target and not the target itself, so
            // moves across parents are refused.
            if (!(o instanceof SchemaNode) || o == targetNode || ((SchemaNode) o).getParent() != parent) {
                return false;
            }
        }
        // Dropping onto a field or into empty space is refused; only before and after reorder.
        return getCurrentLocation() == LOCATION_BEFORE || getCurrentLocation() == LOCATION_AFTER;
    }

    @Override
    public boolean performDrop(Object data) {
        SchemaNode targetNode = (SchemaNode) getCurrentTarget();
        // A copy, so the original order stays available for sorting after the list is rearranged.
        List<SchemaNode> siblings = new ArrayList<>(targetNode.getParent().getChildren());
        List<SchemaNode> dragged = new ArrayList<>();
        for (Object o : panel.pendingFields) {
            dragged.add((SchemaNode) o);
        }

        // The new order: the siblings without the dragged fields, with the dragged fields (in
        // their current order) inserted at the drop point.
        List<SchemaNode> order = new ArrayList<>(siblings);
        order.removeAll(dragged);
        // Taken after removal, so the target's index already skips dragged fields that stood
        // before it.
        int insertAt = order.indexOf(targetNode) + (getCurrentLocation() == LOCATION_AFTER ? 1 : 0);
        // Example: siblings [a,b,c,d], dragging d and b after a. The order becomes [a,c], insertAt
        // is 1 and the result is [a,b,d,c].
        dragged.sort((a, b) -> Integer.compare(siblings.indexOf(a), siblings.indexOf(b)));
        order.addAll(insertAt, dragged);

        // Placing the siblings one by one, from the first position on, gives each its final index:
        // the positions before the current one already hold their final fields.
        List<Pair<SchemaNode, Integer>> moves = new ArrayList<>();
        for (int i = 0; i < order.size(); i++) {
            moves.add(new Pair<>(order.get(i), i));
        }
        panel.applyMoves(moves);
        return true;
    }
}
