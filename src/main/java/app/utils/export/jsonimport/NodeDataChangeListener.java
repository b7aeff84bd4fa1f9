package app.utils.export.jsonimport;

/**
 * Handles a change of data on a node of the import node tree.
 */
@FunctionalInterface
public interface NodeDataChangeListener {
  /**
   * Receives the node whose data changed.
   */
  void nodeDataChanged(ImportNode changedNode);
}
