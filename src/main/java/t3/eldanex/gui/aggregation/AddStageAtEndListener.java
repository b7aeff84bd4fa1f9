/*
 * Selection handler that appends a new stage at the end of the pipeline belonging to the context
 * menu's owner. The event details are not read.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageAtEndListener extends SelectionAdapter {
    final PipelineContextMenuListener menu;

    AddStageAtEndListener(PipelineContextMenuListener menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.owner.pipeline.addStageAtEnd(true);
    }
}
