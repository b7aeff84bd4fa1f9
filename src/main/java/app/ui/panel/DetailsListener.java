package app.ui.panel;

import app.chart.data.DataNode;

/**
 * A {@link ExplorerListener} that passes the node of the selected item
 * to the {@link ExplorerController}.
 */
class DetailsListener implements ExplorerListener
{
  final ExplorerController  navigator;
  final SchemaExplorerPanel panel;

  /**
   * Creates a new listener.
   *
   * @param panel     - the panel whose selection model is read.
   * @param navigator - the navigator to be notified upon selection.
   */
  DetailsListener(SchemaExplorerPanel panel, ExplorerController navigator)
  {
    this.panel = panel;
    this.navigator = navigator;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSelect()
  {
      // A panel built without a navigator ignores selections.
      if (this.navigator != null)
      {
          // Assumes the selection model has a parent whose data is a DataNode; an empty parent
          // throws on get() and other data types fail the cast.
          this.navigator.onNodeOpened((DataNode) this.panel.selectionModel.getParent().get().getData());
      }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDeselect( )
  {
  }

}
