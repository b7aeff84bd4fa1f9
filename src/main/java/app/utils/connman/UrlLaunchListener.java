package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocLinks;

/**
 * Selection listener that opens the documentation URL.
 */
class UrlLaunchListener extends SelectionAdapter {

  /** The owner. */
  final AuthenticationPanel owner;
  
  /**
   * Instantiates a new url launch listener.
   *
   * @param authenticationPanel the authentication panel
   */
  UrlLaunchListener(AuthenticationPanel authenticationPanel) {
    // The panel is stored but unused; selection only opens the documentation link.
    this.owner = authenticationPanel;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // The URL opens in the system's default handler for the link.
    Program.launch(DocLinks.knowledgeBaseLink.asString());
  }
}
