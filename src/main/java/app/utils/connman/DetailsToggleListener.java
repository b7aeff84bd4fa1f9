/*
 * Toggles the ProgressDialog's details pane: each click shows it if it is hidden and hides it if
 * it is visible.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DetailsToggleListener extends SelectionAdapter {

    final ProgressDialog owner;

    DetailsToggleListener(ProgressDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.setDetailsVisible(!owner.detailsPane.getVisible());
    }

}
