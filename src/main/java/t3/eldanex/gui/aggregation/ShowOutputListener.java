/*
 * Selection handler that runs the builder's output-from-stage query using the bound entry's index,
 * not its stage number.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowOutputListener extends SelectionAdapter {

  final AggregationComposite builder;
  final StageEntry entry;

  ShowOutputListener(AggregationComposite builder, StageEntry entry) {
    this.builder = builder;
    this.entry = entry;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    builder.runOutputFromStage(entry.getIndex());
  }

}
