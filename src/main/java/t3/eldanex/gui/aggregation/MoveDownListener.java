/*
 * Selection listener that asks the shared pipeline to move the editor's selected stage down, and
 * does nothing when no stage is selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter {
   final PipelineEditor panel;

   MoveDownListener(PipelineEditor panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      StageEntry stage = this.panel.getSelectedStage();
      if (stage != null) {
         this.panel.pipeline.moveStageDown(stage);
      }

   }
}
