package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Reacts to a selection in the editor's operator combo.
 */
class ArgumentsContext extends SelectionAdapter {
    final AggregationStageEditor editor;

    ArgumentsContext(AggregationStageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // the last entry starts a typed operator: prefill "$" and put the caret after it
        if (editor.operatorCombo.getSelectionIndex() == editor.operatorCombo.getItemCount() - 1) {
            editor.operatorCombo.setText("$");
            // Both ends are the text length, 1 for "$", so the caret lands right after the sign.
            editor.operatorCombo.setSelection(new Point(editor.operatorCombo.getText().length(), editor.operatorCombo.getText().length()));
        }
    }

}
