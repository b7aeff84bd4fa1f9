/*
 * Selection listener that reads the pipeline editor's selected stage when clicked and passes it to
 * insertStageAfter on the owner's pipeline.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Duplicates the selected stage; with nothing selected the click is ignored.
 */
class EditSelectedListener extends SelectionAdapter {

    final PipelineEditor owner;
    
    EditSelectedListener(PipelineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        StageEntry stage = owner.getSelectedStage();
        // With no selection, getSelectedStage returns null and nothing happens.
        if (stage != null) {
            owner.pipeline.insertStageAfter(stage);
        }
    }
}
