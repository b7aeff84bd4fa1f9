/*
 * Selection handler for the export view's tree that passes the first selected item's attached
 * DataNode to the graph panel.
 */
package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import app.chart.data.DataNode;

class TreeSelectionListener extends SelectionAdapter {

    final ExportView owner;

    TreeSelectionListener( final ExportView owner ) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( final SelectionEvent ev ) {

        final TreeItem[] selected = owner.tree.getSelection();

        // With multi-selection only index 0 is shown, and an empty selection changes nothing.
        if ( selected != null && selected.length > 0 ) {

            // The cast assumes each tree item's data was set to a DataNode; any other data type
            // throws ClassCastException here.
            owner.graphPanel.showSelection( ( DataNode )selected[ 0 ].getData() );

        }

    }

}
