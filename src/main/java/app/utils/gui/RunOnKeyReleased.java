/*
 * Runs the given action on every key release, whichever key or modifiers were involved; the
 * HostPortField is only kept in a field.
 */
package app.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class RunOnKeyReleased extends KeyAdapter {

    final Runnable action;
    final HostPortField hostPortField;

    RunOnKeyReleased(final HostPortField hostPortField, final Runnable action) {
        this.hostPortField = hostPortField;
        this.action = action;
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        this.action.run();
    }
}
