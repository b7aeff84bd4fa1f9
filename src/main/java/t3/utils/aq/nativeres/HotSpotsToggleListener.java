/*
 * Forwards every selection of its tool item to the monitor's onToggleHotSpots, which flips the
 * hot-spot flag, rebuilds the tree and syncs the check state.
 */
package t3.utils.aq.nativeres;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HotSpotsToggleListener extends SelectionAdapter {

    final NativeResourceMonitor dialog;

    HotSpotsToggleListener(NativeResourceMonitor dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        dialog.onToggleHotSpots();
    }
}
