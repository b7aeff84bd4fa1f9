/*
 * Selection listener that, on selection, asks the owner held by the given AddFieldsMenuListener to
 * add discovered fields, with expand set to true.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChooseAllSelectionListener
  extends SelectionAdapter
{
  final AddFieldsMenuListener filter;
  
  ChooseAllSelectionListener(AddFieldsMenuListener paramT)
  {
    filter = paramT;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    filter.owner.addDiscoveredFields(true);
  }
}
