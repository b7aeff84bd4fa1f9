package app.utils.docsview.tableview;

/**
 * Creates, matches, initialises and disposes the table nodes that belong to a column.
 */
public interface TableNodeFactory<T extends TableNode> {
    T createView(DrillDownLevel column);

    /**
     * Shows the column in the given node if the node can show it; false if a new node is needed.
     */
    boolean showIfMatching(T targetRow, DrillDownLevel sourceColumn);

    void disposeView(T targetRow);

    void showView(T targetRow);

}
