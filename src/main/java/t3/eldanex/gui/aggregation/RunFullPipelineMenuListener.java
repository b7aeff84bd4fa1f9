/*
 * Menu handler that reaches the pipeline through its owner's owner and runs the full pipeline on
 * selection.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunFullPipelineMenuListener extends SelectionAdapter {

  final PipelineContextMenuListener owner;

  RunFullPipelineMenuListener(PipelineContextMenuListener owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.owner.pipeline.runFullPipeline();
  }

}
