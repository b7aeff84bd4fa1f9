/*
 * A menu listener that asks the owning editor's pipeline to insert a stage after the StageEntry
 * captured at construction. Nothing happens if that stage is null.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Duplicates the selected {@link StageEntry} in the pipeline.
 */
class DuplicateStageListener extends SelectionAdapter {
    final StageEntry stage;
    final PipelineContextMenuListener stageMenu;

    /**
     * The stage is null when nothing was selected as the menu was built.
     */
    DuplicateStageListener(PipelineContextMenuListener stageMenu, StageEntry stage) {
        this.stageMenu = stageMenu;
        this.stage = stage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        if(stage != null) {
            stageMenu.owner.pipeline.insertStageAfter(stage);
        }
    }
}
