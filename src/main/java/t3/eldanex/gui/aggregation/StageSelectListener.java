/*
 * Selection handler that, when its stage is not null, passes that stage's number to the pipeline's
 * insertStage.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageSelectListener extends SelectionAdapter {

  final StageEntry stage;
  final PipelineContextMenuListener owner;

  StageSelectListener(PipelineContextMenuListener owner, StageEntry stage) {
    this.owner = owner;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (stage != null) {
      owner.owner.pipeline.insertStage(stage.getStageNumber(), true);
    }
  }

}
