package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener bound to one stage; each selection asks the editor to duplicate that stage.
 */
class StageMoveListener extends SelectionAdapter {
   final AggregationComposite editor;
   final StageEntry stage;

   StageMoveListener(AggregationComposite editor, StageEntry stage) {
      this.editor = editor;
      this.stage = stage;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.editor.insertStageAfter(this.stage);
   }
}
