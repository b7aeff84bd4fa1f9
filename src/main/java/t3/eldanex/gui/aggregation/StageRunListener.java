package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageRunListener extends SelectionAdapter {

  final AggregationComposite builder;
  final StageEntry entry;

  StageRunListener(AggregationComposite builder, StageEntry entry) {
    this.builder = builder;
    this.entry = entry;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Inserts a new stage at this listener's stage number, so it lands before the stage.
    builder.insertStage(entry.stageNumber, true);
  }

}
