/*
 * When Enter is released, moves focus to the stage specification and then places the caret where
 * the operator cursor points.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class OperatorEnterKeyListener extends KeyAdapter {

  final AggregationStageEditor host;

  OperatorEnterKeyListener(AggregationStageEditor host) {
    this.host = host;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    if (e.keyCode == SWT.CR) {
      host.focusSpecification();
      host.placeCaretAtOperatorCursor();
    }
  }

}
