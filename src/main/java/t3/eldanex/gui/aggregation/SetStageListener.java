package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetStageListener extends SelectionAdapter {
    final StageEntry stage;
    final PipelineContextMenuListener menu;

    SetStageListener(PipelineContextMenuListener menu, StageEntry stage) {
        this.menu = menu;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A null stage makes the item a no-op. Otherwise the owner's pipeline moves the stage up.
        if (stage != null) {
            menu.owner.pipeline.moveStageUp(stage);
        }
    }

}
