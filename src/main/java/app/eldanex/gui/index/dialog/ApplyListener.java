/*
 * Saves the fields of the owning GeoOptionsPanel whenever the widget it is attached to is
 * selected.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener extends SelectionAdapter {

    final GeoOptionsPanel owner;

    ApplyListener(final GeoOptionsPanel p) {
        super();
        owner = p;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.saveFields();
    }
}
