/*
 * Passes each selection on the options composite straight to its fireOverallFocus method; the
 * selection event's details are not looked at.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter {
    final CollationOptionsComposite viewHost;

    ApplySelectionListener(CollationOptionsComposite viewHost) {
        super();
        this.viewHost = viewHost;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.viewHost.fireOverallFocus();
    }
}
