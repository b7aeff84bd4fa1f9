/*
 * Selection handler bound at construction to one builder and one stage entry; each selection
 * passes that entry to the builder's insertStageAfter.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageRemoveListener extends SelectionAdapter {

  final AggregationComposite builder;
  final StageEntry entry;

  StageRemoveListener(AggregationComposite builder, StageEntry entry) {
    this.builder = builder;
    this.entry = entry;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Duplicates this listener's stage, fixed when the listener was built.
    builder.insertStageAfter(entry);
  }

}
