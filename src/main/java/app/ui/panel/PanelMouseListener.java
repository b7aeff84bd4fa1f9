package app.ui.panel;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Notifies the navigator that the contents of this panel have been selected.
 */
class PanelMouseListener extends MouseAdapter
{
  final ExplorerController  navigator;
  final SchemaExplorerPanel panel;

  /**
   * Creates a new listener.
   * 
   * @param panel -
   *          the panel hosting the details to display.
   * @param navigator -
   *          the navigator that focus should be delegated to upon mouse down
   *          events.
   */
  PanelMouseListener(SchemaExplorerPanel panel, ExplorerController navigator)
  {
    this.panel = panel;
    this.navigator = navigator;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void mouseDown(MouseEvent e)
  {
      // Any mouse press on the tab folder hands focus to the navigator, whatever the press lands
      // on.
      this.navigator.activate();
  }
}
