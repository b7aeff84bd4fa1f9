/*
 * Listens for selections in a stage tab's operator combo. When the last list entry is picked, it
 * replaces the text with "$" and puts the caret after it; any other pick is left as it was chosen.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

class StageEditPromptListener extends SelectionAdapter {
   final AggregationStageTab editor;

   StageEditPromptListener(AggregationStageTab editor) {
      this.editor = editor;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      // The last entry of the operator list starts a custom operator typed after "$".
      if (this.editor.operatorCombo.getSelectionIndex() == this.editor.operatorCombo.getItemCount() - 1) {
         this.editor.operatorCombo.setText("$");
         // An empty selection at the text's length puts the caret at the end: "$" has length 1, so
         // the point is (1, 1).
         this.editor.operatorCombo.setSelection(new Point(this.editor.operatorCombo.getText().length(), this.editor.operatorCombo.getText().length()));
      }

   }
}
