package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

import app.model.ShareableResource;

/**
 * Provides a means of handling node types and their dialogs.
 */
public abstract class NodeActionProvider
{
  /**
   * Conditionally check for acceptable node types.
   */
  public abstract boolean accepts( ShareableResource node );

  /**
   * Return the text to describe the selected dialog type
   */
  public String describe( ShareableResource node )
  {
    // By default there is no description; subclasses override this to supply text.
    return null;
  }

  /**
   * Prepare and show a dialog as needed if accepted
   */
  public void prepareDialog( Shell shell, ShareableResource node )
  {
  }
}
