/*
 * On selection, if the menu was built for a stage entry, focus moves to the specification of the
 * pipeline's active stage editor, reached through the holder's owner; with a null entry the
 * selection does nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageSelectionListener extends SelectionAdapter {
    StageSelectionListener(PipelineContextMenuListener holder, StageEntry entry) {
        this.holder = holder;
        this.entry = entry;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (entry != null) {
            holder.owner.pipeline.getActiveStageEditor().focusSpecification();
        }
    }

    final PipelineContextMenuListener holder;
    final StageEntry entry;
}
