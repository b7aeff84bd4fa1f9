package app.ui.panel;

import app.chart.data.DataNode;
import app.chart.data.FieldNode;
import app.docs.ui.ValueFilter;

/**
 * Callbacks from the schema explorer for opening and closing nodes, schema changes and refreshes.
 */
public interface ExplorerController {

    void onNodeClosed( final DataNode child );

    void onSchemaChanged( final FieldNode field,
                          final ValueFilter valueFilter );

    void onNodeOpened( final DataNode child );

    void onRefresh();

    /**
     * The panel got the focus (mouse press or focus in the comments). Controllers that track which
     * view is active override this; the others have nothing to do.
     */
    default void activate() {
    }
    
}// of interface ExplorerController
