package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.StageEntry;

/**
 * Renders the "Stage #" column of the stage tree (1-based stage numbers).
 */
class StageNumberLabelProvider extends DisabledColorLabelProvider {

    StageNumberLabelProvider(PipelinePanel owner, Composite composite) {
        super(owner, composite);
    }

    @Override
    public String textForItem(StageEntry entry) {
        // No offset is added here, so getStageNumber must already be 1-based.
        return String.valueOf(entry.getStageNumber());
    }
}
