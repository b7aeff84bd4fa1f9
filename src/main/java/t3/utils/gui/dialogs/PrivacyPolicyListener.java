/*
 * On selection, passes a fixed privacy-policy web address to Program.launch, so the platform's
 * default handler opens it.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class PrivacyPolicyListener
  extends SelectionAdapter
{
  final FieldValueDialog dialog;
  
  PrivacyPolicyListener(FieldValueDialog paramT)
  {
    dialog = paramT;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    Program.launch("http://vendor.example/privacy-policy");
  }
}
