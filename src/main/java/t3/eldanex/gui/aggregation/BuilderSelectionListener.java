/*
 * Selection handler that asks the aggregation builder to create its view, keeping no state besides
 * the builder.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BuilderSelectionListener extends SelectionAdapter {

  final AggregationComposite builder;

  BuilderSelectionListener(AggregationComposite builder) {
    this.builder = builder;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    builder.createView();
  }

}
