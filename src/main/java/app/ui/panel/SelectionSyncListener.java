/*
 * Tab-selection handler for the schema explorer panel: when the comments tab becomes active it
 * moves focus to the value text, and in every case it then calls the controller's onRefresh.
 */
package app.ui.panel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionSyncListener extends SelectionAdapter {

    final ExplorerController listener;
    final SchemaExplorerPanel owner;

    SelectionSyncListener( final SchemaExplorerPanel owner,
                           final ExplorerController listener ) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void widgetSelected( final SelectionEvent ev ) {

        // This compares the selected tab's control by identity with the comments panel, so other
        // tabs skip the focus step.
        if ( owner.tabFolder.getSelection().getControl() == owner.commentsPanel ) {

            owner.valueText.setFocus();

        }

        listener.onRefresh();

    }

};
