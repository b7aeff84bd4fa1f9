package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stop button of the scanning page: asks the running scan to stop and shows the stopping page
 * until the scan reports back.
 */
class ShowResultsListener extends SelectionAdapter {
    final ReschemaPanel panel;

    ShowResultsListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Stop is requested first. The stack then shows the stopping page, and layout() is needed
        // for a new top control to appear.
        panel.scanner.stop();
        panel.stackLayout.topControl = panel.stoppingPage;
        panel.stackPane.layout();
        panel.stopSpinner.startAnimation();
    }
}
