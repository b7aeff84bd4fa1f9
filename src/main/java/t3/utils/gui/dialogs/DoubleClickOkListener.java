/*
 * Confirms the keymap dialog on a mouse double-click by calling its okPressed, but only when the
 * dialog's fieldTree reports a selection that is non-null and non-empty.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickOkListener
  extends MouseAdapter
{
  final KeymapPanelBase dialog;

  DoubleClickOkListener(KeymapPanelBase dialog) {
    this.dialog = dialog;
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
   */
  @Override
  public void mouseDoubleClick(MouseEvent e) {
    // only confirm when an item is selected
    if (((null != dialog.fieldTree.getSelection())
         && (dialog.fieldTree.getSelection().length != 0)))
    {
      dialog.okPressed();
    }
  }
}
