package app.utils.docsview.tableview;

/**
 * Creates, matches, initialises and disposes the table nodes that belong to a column.
 */
public interface TableNodeFactory {
    TableNode createNode(TableColumn2 column);

    boolean isNodeFor(TableNode targetRow, TableColumn2 sourceColumn);

    void disposeNode(TableNode targetRow);

    void initNode(TableNode targetRow);

}
