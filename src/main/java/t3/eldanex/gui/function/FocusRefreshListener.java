/*
 * Whenever the watched control gains focus, calls releaseWindow on the owning
 * StoredFunctionsPanel, ignoring the event's details.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {

    final StoredFunctionsPanel manager;

    FocusRefreshListener(StoredFunctionsPanel m) {
        super();
        this.manager = m;
    }

    @Override
    public void focusGained(FocusEvent e) {
        this.manager.releaseWindow();
    }
}
