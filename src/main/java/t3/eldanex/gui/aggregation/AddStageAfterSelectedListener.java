/*
 * Inserts a new stage right after the stage selected in the pipeline editor and does nothing when
 * no stage is selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageAfterSelectedListener extends SelectionAdapter {
    final PipelineEditor editor;

    AddStageAfterSelectedListener(PipelineEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final StageEntry sourceStage = editor.getSelectedStage();
        if (sourceStage != null) {
            // The new stage goes at the selected stage's number plus one. For example, selected
            // stage 3 inserts at 4.
            editor.pipeline.insertStage(sourceStage.getStageNumber() + 1, true);
        }
    }
}
