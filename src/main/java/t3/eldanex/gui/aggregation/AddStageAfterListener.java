package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Inserts a new {@link StageEntry} after the selected {@link StageEntry} when the
 * corresponding {@link PipelineContextMenuListener} menu item is selected.
 */
class AddStageAfterListener extends SelectionAdapter {
    final StageEntry stage;
    final PipelineContextMenuListener stageMenu;

    AddStageAfterListener(PipelineContextMenuListener stageMenu, StageEntry stage) {
        this.stageMenu = stageMenu;
        this.stage = stage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        if(stage != null) {
            // Stage numbers are one-based, so the new stage takes the number directly after the
            // selected one; nothing happens when no stage was selected.
            stageMenu.owner.pipeline.insertStage(stage.getStageNumber()+1, true);
        }
    }
}
