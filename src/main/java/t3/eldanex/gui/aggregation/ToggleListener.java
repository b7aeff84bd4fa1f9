/*
 * Selection listener that appends a new stage at the end of the owner's pipeline, passing true to
 * addStageAtEnd.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleListener extends SelectionAdapter {

    final PipelineEditor owner;
    
    ToggleListener(PipelineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.pipeline.addStageAtEnd(true);
    }
}
