package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ICheckStateProvider;

/**
 * <p>
 * Determines when a checkbox associated with a {@link StageEntry} should be
 * checked or grayed out.
 * </p>
 */
class StageCheckStateProvider implements ICheckStateProvider {
    final PipelineEditor owner;

    StageCheckStateProvider(PipelineEditor owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isChecked(Object element) {
        // Elements are assumed to be StageEntry; the checkbox mirrors whether the stage is
        // included in the pipeline.
        return ((StageEntry) element).isEnabled();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isGrayed(Object element) {
        // Stage checkboxes are never shown grayed.
        return false;
    }
}
