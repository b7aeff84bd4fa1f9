package app.ui.panel;

import java.util.List;
import java.util.Optional;

/**
 * Marks those nodes that can be explored.
 */
public interface ExplorerNode
{

  /**
   * @return the children of this node.
   */
  public List getChildren();

  /**
   * @return the parent of this node.
   */
  public Optional getParent();

  /**
   * Adds an item regarding this node.
   * @param info the item to include in the explorer panel
   */
  public void addItem(ItemInfo info);

  /**
   * Adds a listener to this node.
   * @param listener the new listener
   */
  public void addListener(ExplorerListener listener);

  /**
   * @return the item limit of this node, 6 by default.
   */
  default int getLimit()
  {
    // Implementations that do not override this get a limit of 6.
    return 6;
  }
}
