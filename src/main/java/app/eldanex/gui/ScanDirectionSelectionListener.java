/*
 * Selection handler for an IndexHintComposite. It recomputes the hint value, updates which
 * controls are enabled, and then fires a change notification.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanDirectionSelectionListener extends SelectionAdapter
{
  ScanDirectionSelectionListener(IndexHintComposite composite)
  {
    owner = composite;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // The hint value is updated first, so the enablement update and the change listeners both run
    // after it.
    owner.updateHintValue();
    owner.updateControlEnablement();
    owner.fireChanged();
  }
  
  final IndexHintComposite owner;
}
