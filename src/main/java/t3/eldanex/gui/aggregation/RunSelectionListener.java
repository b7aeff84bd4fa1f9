/*
 * On selection, commits the pending rename first and only then shows the stage label, so the label
 * shows the committed name.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {

  final AggregationStageEditor host;

  RunSelectionListener(AggregationStageEditor host) {
    this.host = host;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    host.commitRename();
    host.showStageLabel();
  }

}
