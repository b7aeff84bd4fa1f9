/*
 * Keeps only the builder and, on each selection, calls its query-history method; no results are
 * refreshed here.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

  final AggregationComposite builder;

  RefreshListener(AggregationComposite builder) {
    this.builder = builder;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Despite the name, selection opens the query history.
    builder.openQueryHistory();
  }

}
