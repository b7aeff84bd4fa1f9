/*
 * Selection handler that flips one stage's enabled flag through the pipeline, reading the current
 * value from the stage itself.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageEnableToggleListener extends SelectionAdapter {

  final StageEntry stage;
  final PipelineContextMenuListener owner;

  StageEnableToggleListener(PipelineContextMenuListener owner, StageEntry stage) {
    this.owner = owner;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // A null stage makes the selection do nothing.
    if (stage != null) {
      owner.owner.pipeline.setStageEnabled(stage, !stage.isEnabled());
    }
  }

}
