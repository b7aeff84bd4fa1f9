package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * <p>
 * Pastes an aggregate query into the pipeline when the paste menu item is selected
 * and a query can be pasted.
 * </p>
 */
class PasteAggregateQueryListener extends SelectionAdapter {
    final PipelineContextMenuListener stageMenu;

    PasteAggregateQueryListener(PipelineContextMenuListener stageMenu) {
        this.stageMenu = stageMenu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        // Nothing happens when the pipeline reports that no query can be pasted.
        if(stageMenu.owner.pipeline.canPasteQuery()) {
            stageMenu.owner.pipeline.pasteQuery();
        }
    }
}
