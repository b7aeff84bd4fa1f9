/*
 * Selection handler that passes the owning LinkMessageDialog's url to SWT's Program.launch, which
 * opens it in the operating system's associated program.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class OpenProgramSelectionListener 
  extends SelectionAdapter 
{
  OpenProgramSelectionListener(LinkMessageDialog messageDialog)
  {
    dialog = messageDialog;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) 
  {
    Program.launch(dialog.url);
  }

  final LinkMessageDialog dialog;
}
