package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that runs every stage of the pipeline owned by the table menu's panel.
 */
class PipelineRunListener extends SelectionAdapter {
   final TableMenuListener panel;

   PipelineRunListener(TableMenuListener panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.panel.owner.pipeline.runAllStages();
   }
}
