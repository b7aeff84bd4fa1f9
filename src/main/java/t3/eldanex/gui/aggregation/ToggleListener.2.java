package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleListener extends SelectionAdapter {

  final AggregationComposite builder;

  ToggleListener(AggregationComposite builder) {
    this.builder = builder;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Appends a new stage at the end of the pipeline.
    builder.addStageAtEnd(true);
  }

}
