package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextStageListener extends SelectionAdapter {

  final AggregationComposite builder;
  final StageEntry entry;

  NextStageListener(AggregationComposite builder, StageEntry entry) {
    this.builder = builder;
    this.entry = entry;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Adds a new stage after this entry; the number may point past the last stage.
    builder.insertStage(entry.stageNumber + 1, true);
  }

}
