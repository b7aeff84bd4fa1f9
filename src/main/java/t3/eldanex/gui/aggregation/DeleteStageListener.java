package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteStageListener extends SelectionAdapter {
    final PipelineEditor editor;

    DeleteStageListener(PipelineEditor stageEditor) {
        editor = stageEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final StageEntry sourceStage = editor.getSelectedStage();
        if (sourceStage != null) {
            // Both a selection and the user's confirmation are required; otherwise the click is ignored.
            if (editor.pipeline.confirmDeleteStage()) {
                editor.pipeline.removeStage(sourceStage);
            }
        }
    }

}
