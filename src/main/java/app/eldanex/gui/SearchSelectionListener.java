/*
 * On every selection, passes the checked state of the owner's useIndexHintButton to
 * setUseIndexHint, so toggling the button switches index hint use.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchSelectionListener extends SelectionAdapter {
  final IndexHintComposite owner;
  SearchSelectionListener( IndexHintComposite owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.setUseIndexHint(owner.useIndexHintButton.getSelection());
  }
}
