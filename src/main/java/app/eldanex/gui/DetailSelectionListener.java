package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows details for the shell host's current tab.
 */
class DetailSelectionListener extends SelectionAdapter {
    final ShellMenu shellHost;

    DetailSelectionListener(ShellMenu shellHost) {
        super();
        this.shellHost = shellHost;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.shellHost.appWindow.openTasks(this.shellHost.tab.getCurrentComposite());
    }
}
