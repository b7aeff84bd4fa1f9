/*
 * Flips the stage tab's horizontalSplit flag on each selection, then saves the tab's state; the
 * save comes second so it sees the flipped value.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageToggleListener extends SelectionAdapter {
   final AggregationStageTab editor;

   StageToggleListener(AggregationStageTab editor) {
      this.editor = editor;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.editor.setHorizontalSplit(!this.editor.horizontalSplit);
      this.editor.saveOwnState();
   }
}
