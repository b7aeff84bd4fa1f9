package app.ui.panel;

/**
 * Represents an notification to an update done on {@link ExplorerNode}.
 */
public interface ExplorerListener
{

  /**
   * The listener associated with this explorer node fired an event regarding a
   * selection being done.
   */
  default void onSelect()
  {
  }

  /**
   * The listener associated with this explorer node fired an event regarding a
   * selection being removed
   */
  default void onDeselect()
  {
  }

  /**
   * The listener associated with this explorer node fired an event regarding a
   * change.
   */
  default void onChange()
  {
  }
}
