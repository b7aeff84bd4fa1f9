/*
 * On selection, opens the knowledge-base link from DocLinks with Program.launch, which hands it to
 * the platform's default handler.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocLinks;

class OpenLinkSelectionListener
  extends SelectionAdapter
{
  final AboutDialog dialog;
  
  OpenLinkSelectionListener(AboutDialog paramT)
  {
    dialog = paramT;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    Program.launch(DocLinks.knowledgeBaseLink.asString());
  }
}
