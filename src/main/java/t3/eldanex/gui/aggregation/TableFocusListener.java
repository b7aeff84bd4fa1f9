/*
 * Refreshes the pipeline's actions each time the stage table gains focus, so their state follows
 * the table.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TableFocusListener extends FocusAdapter {
    final PipelineEditor editor;

    TableFocusListener(PipelineEditor stageEditor) {
        this.editor = stageEditor;
    }

    @Override
    public void focusGained(FocusEvent e) {
        editor.pipeline.refreshActions();
    }

}
