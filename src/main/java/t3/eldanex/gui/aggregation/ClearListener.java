/*
 * Selection handler that runs the builder's full pipeline each time its widget is selected,
 * keeping only the builder reference.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearListener extends SelectionAdapter {

  final AggregationComposite builder;

  ClearListener(AggregationComposite builder) {
    this.builder = builder;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    builder.runFullPipeline();
  }

}
