/*
 * Removes a stage from the pipeline once confirmDeleteStage agrees. A null stage skips the
 * confirmation through short-circuit evaluation, and a declined confirmation leaves the pipeline
 * unchanged.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectNodeListener extends SelectionAdapter {

    final PipelineContextMenuListener owner;
    final StageEntry item;
    
    SelectNodeListener(PipelineContextMenuListener owner, StageEntry item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        boolean isOkay = item != null && owner.owner.pipeline.confirmDeleteStage();
        if (isOkay) {
            owner.owner.pipeline.removeStage(item);
        }
    }
}
