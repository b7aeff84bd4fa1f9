package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * <p>
 * Moves the selected {@link StageEntry} of a {@link PipelineEditor} up, if a stage is selected.
 * </p>
 */
class EditStageSelectionListener extends SelectionAdapter {
    final PipelineEditor owner;

    EditStageSelectionListener(PipelineEditor owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        // The selection is read when the click happens, not when the listener is created; with
        // nothing selected the click does nothing.
        StageEntry stage = owner.getSelectedStage();
        if(stage != null) {
            owner.pipeline.moveStageUp(stage);
        }
    }
}
