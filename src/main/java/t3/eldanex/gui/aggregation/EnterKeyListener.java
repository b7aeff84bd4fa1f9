/*
 * Pressing Enter (SWT.CR; every other key is ignored) commits the stage editor's rename and only
 * then switches back to showing the stage label.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {
    EnterKeyListener(AggregationStageEditor stageEditor) {
        this.stageEditor = stageEditor;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.keyCode == SWT.CR) {
            stageEditor.commitRename();
            stageEditor.showStageLabel();
        }
    }

    final AggregationStageEditor stageEditor;
}
