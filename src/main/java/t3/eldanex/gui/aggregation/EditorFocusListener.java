/*
 * Whenever a control carrying this listener gains focus, the stage editor's aggregation builder
 * refreshes its actions.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class EditorFocusListener extends FocusAdapter {
    EditorFocusListener(AggregationStageEditor stageEditor) {
        this.stageEditor = stageEditor;
    }

    @Override
    public void focusGained(FocusEvent e) {
        stageEditor.aggregationBuilder.refreshActions();
    }

    final AggregationStageEditor stageEditor;
}
