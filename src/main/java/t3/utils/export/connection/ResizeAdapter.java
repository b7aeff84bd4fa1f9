/*
 * On every resize of the control it listens to, it asks the ConnectionInfoPanel to recompute which
 * of its buttons are visible.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Forwards resize events to the {@link ConnectionInfoPanel}.
 */
class ResizeAdapter extends ControlAdapter {
    final ConnectionInfoPanel panel;

    ResizeAdapter(final ConnectionInfoPanel panel) {
        this.panel = panel;
    }

    @Override
    public void controlResized(final ControlEvent e) {
        panel.updateButtonVisibility();
    }
}
