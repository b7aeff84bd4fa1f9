package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the add-target wizard of the panel.
 */
class AddTargetListener extends SelectionAdapter {
    final ReschemaPanel panel;

    AddTargetListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event is not read; the panel opens the wizard itself.
        panel.addTargetCollection();
    }
}
