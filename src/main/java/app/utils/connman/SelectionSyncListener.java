package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that stores the sync button's selection in its owner.
 */
class SelectionSyncListener extends SelectionAdapter {

  /** The owner. */
  final AuthenticationPanel owner;
  
  /**
   * Instantiates a new selection sync listener.
   *
   * @param owner the owner
   */
  SelectionSyncListener(AuthenticationPanel owner) {
    this.owner = owner;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // The owner keeps a copy of the button state, which can still be read after the button is
    // disposed.
    owner.showAuthDatabase = owner.showAuthDatabaseCheckbox.getSelection();
  }
}
