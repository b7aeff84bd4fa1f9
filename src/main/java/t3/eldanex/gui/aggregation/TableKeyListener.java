/*
 * Passes each key press to the pipeline editor's handler.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TableKeyListener extends KeyAdapter {
    final PipelineEditor editor;

    TableKeyListener(PipelineEditor editor) {
        this.editor = editor;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        editor.handleKeyEvent(event);
        // Focus is put back on the stage table after every handled key.
        editor.stageViewer.getTable().setFocus();
    }
}
