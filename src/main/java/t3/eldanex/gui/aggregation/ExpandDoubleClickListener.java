/*
 * On a double click, expands the owner tab's results and then saves its state, so the expanded
 * layout is kept.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExpandDoubleClickListener extends MouseAdapter {

  final AggregationStageTab owner;

  ExpandDoubleClickListener(AggregationStageTab owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.expandResults();
    owner.saveOwnState();
  }

}
