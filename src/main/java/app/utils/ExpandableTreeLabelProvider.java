/*
 * Label provider for the stage tree of a PipelinePanel: a group row shows its binding's label, and
 * an item row shows the entry's normalized specification only while it is collapsed.
 */
package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.StageBinding;
import t3.eldanex.gui.aggregation.StageEntry;

class ExpandableTreeLabelProvider extends DisabledColorLabelProvider {

    final Composite parent;
    final PipelinePanel owner;

    ExpandableTreeLabelProvider(PipelinePanel owner, Composite parent) {
        super(owner, parent);

        this.owner = owner;
        this.parent = parent;
    }

    @Override
    public String textForItem(StageEntry entry) {
        // Expansion is looked up in the owner's stageViewer on every call, so the text follows the
        // current state of the tree.
        return owner.stageViewer.getExpandedState(entry)
                ? null
                : entry.getNormalizedSpecification();
    }

    @Override
    public String textForGroup(StageBinding binding) {
        return binding.label;
    }

}
