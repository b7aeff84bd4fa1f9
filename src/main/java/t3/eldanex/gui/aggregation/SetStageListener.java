package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetStageListener extends SelectionAdapter {
    final StageEntry2 stage;
    final PipelineEditorMenu menu;

    SetStageListener(PipelineEditorMenu menu, StageEntry2 stage) {
        this.menu = menu;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A null stage makes the item a no-op. Otherwise the owner's pipeline selects the stage.
        if (stage != null) {
            menu.owner.pipeline.selectStage(stage);
        }
    }

}
