package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies the aggregate query of the pipeline owned by the table menu's panel.
 */
class PipelineRunListener extends SelectionAdapter {
   final PipelineContextMenuListener panel;

   PipelineRunListener(PipelineContextMenuListener panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.panel.owner.pipeline.copyQuery();
   }
}
