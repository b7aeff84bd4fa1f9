package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageRunListener extends SelectionAdapter {

  final AggregationComposite builder;
  final StageEntry2 entry;

  StageRunListener(AggregationComposite builder, StageEntry2 entry) {
    this.builder = builder;
    this.entry = entry;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Selects this listener's own stage by its stage number.
    builder.selectStage(entry.stageNumber, true);
  }

}
