/*
 * Each selection event refreshes the configuration of the owning migration tab; the event's
 * details are not read.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSelectionListener extends SelectionAdapter {

    final MigrationTab panel;

    PanelSelectionListener(MigrationTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.refreshConfiguration();
    }

}
