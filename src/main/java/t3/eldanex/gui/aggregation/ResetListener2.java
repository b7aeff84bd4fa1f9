package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener2 extends SelectionAdapter {

  final PipelineContextMenuListener owner;

  ResetListener2(PipelineContextMenuListener owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Runs the whole pipeline from the first stage.
    owner.owner.pipeline.runFullPipeline();
  }

}
