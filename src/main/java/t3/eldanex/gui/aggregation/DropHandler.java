/*
 * The drop side of reordering stages by drag and drop. Drops are accepted only onto StageEntry
 * targets while the owner's suppressDrop flag is set, and the dragged stage is moved to the
 * target's position in the pipeline.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

class DropHandler extends ViewerDropAdapter {

    final PipelineEditor owner;

    private int dropIndex = -1;

    DropHandler(PipelineEditor owner, Viewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    //to determine drop index before dropping, if needed
    @Override
    public void drop(DropTargetEvent de) {
        // ViewerDropAdapter.drop calls performDrop, so the target index is captured here first; a
        // target that is not a StageEntry leaves the previous dropIndex in place.
        Object target = determineTarget(de);
        if (target != null && (target instanceof StageEntry)) {
            StageEntry stageItem = (StageEntry) target;
            dropIndex = stageItem.getIndex();
        }
        super.drop(de);
    }

    @Override
    public boolean performDrop(Object data) {
        if (dropIndex != -1 && data != null && (data instanceof String)) {
            String from = (String) data;
            // The data is the dragged row index as a decimal string; non-numeric text makes
            // parseInt throw NumberFormatException.
            int dragIndex = Integer.parseInt(from);
            // Moving a stage up lowers the target by one: dragging row 4 onto stage index 1 calls
            // moveStage(4, 0), and dragging row 1 onto index 3 calls moveStage(1, 3).
            if (dropIndex < dragIndex) {
                dropIndex = dropIndex - 1;
            }
            owner.pipeline.moveStage(dragIndex, dropIndex);
            return true;
        }
        return false;
    }

    @Override
    public boolean validateDrop(Object target, int op, TransferData type) {
        return owner.suppressDrop && target != null && (target instanceof StageEntry);
    }
}
