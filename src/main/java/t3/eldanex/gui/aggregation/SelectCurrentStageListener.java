/*
 * Selection handler that passes the editor's selected stage number to the pipeline's insertStage.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectCurrentStageListener extends SelectionAdapter {

  final PipelineEditor owner;

  SelectCurrentStageListener(PipelineEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    StageEntry stage = owner.getSelectedStage();
    // With no stage selected the selection does nothing.
    if (stage != null) {
      owner.pipeline.insertStage(stage.getStageNumber(), true);
    }
  }

}
