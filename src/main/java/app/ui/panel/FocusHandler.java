package app.ui.panel;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Handles focus on items that can be edited.
 */
class FocusHandler extends FocusAdapter
{
  final SchemaExplorerPanel panel;

  /**
   * Creates a new listener.
   * @param panel - the panel affected by the focus.
   */
  FocusHandler(SchemaExplorerPanel panel)
  {
    this.panel = panel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void focusGained(FocusEvent e)
  {
      // Focus in the comments text hands focus to the controller, like a mouse press on the tabs.
      this.panel.controller.activate();
  }
}
