package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that runs an action when selected.
 */
class RunOnSelect extends SelectionAdapter {

  /** The owner. */
  final ConnectionManagerDialogBase owner;
  
  /** The action. */
  final Runnable action;
  
  /**
   * Instantiates a new run on select.
   *
   * @param owner the owner
   * @param action the action
   */
  RunOnSelect(ConnectionManagerDialogBase owner, Runnable action) {
    // The owner is stored but never used; only the action runs on selection.
    this.owner = owner;
    this.action = action;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Runs on the SWT thread that delivers the event, so a long action blocks the UI.
    action.run();
  }

}
