/*
 * Context-menu handler that copies the plain text of one operation node's label to the system
 * clipboard, with all styling dropped.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboard2;
import t3.utils.ops.OperationNode;

class CopyItemListener extends SelectionAdapter {
  /**
   * The node selected when the menu was built; later selection changes do not affect what gets
   * copied.
   */
  final OperationNode item;
  final OperationTreeView view;

  CopyItemListener(OperationTreeView view, OperationNode item) {
    this.view = view;
    this.item = item;
  }


  @Override
  public void widgetSelected(SelectionEvent e) {
    Clipboard2.copyText(item.getStyledLabel().getString());
  }
}
