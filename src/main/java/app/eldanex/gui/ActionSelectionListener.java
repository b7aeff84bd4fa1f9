/*
 * Forwards every selection on the attached widget to the shell host's application window by
 * calling runAction; the event itself is never read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
    final ShellMenu shellHost;

    ActionSelectionListener(ShellMenu shellHost) {
        super();
        this.shellHost = shellHost;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.shellHost.appWindow.runAction();
    }
}
