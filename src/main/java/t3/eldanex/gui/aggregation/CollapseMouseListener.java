/*
 * On mouse down, resets the owner tab's split and then saves its state, so the reset layout is the
 * one stored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class CollapseMouseListener extends MouseAdapter {

  final AggregationStageTab owner;

  CollapseMouseListener(AggregationStageTab owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDown(MouseEvent e) {
    owner.resetSplit();
    owner.saveOwnState();
  }

}
