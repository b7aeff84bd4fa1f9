/*
 * Menu handler that only asks the stage editor to show its rename controls. The event itself is
 * not read.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveToParentMenuListener extends SelectionAdapter {
    final AggregationStageEditor editor;

    MoveToParentMenuListener(AggregationStageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.showRenameControls();
    }
}
