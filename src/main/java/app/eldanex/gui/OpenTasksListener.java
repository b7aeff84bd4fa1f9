package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the Tasks tab from the menu, passing the shell host's current tab.
 */
class OpenTasksListener extends SelectionAdapter {
    final ShellMenu shellHost;

    OpenTasksListener(ShellMenu shellHost) {
        super();
        this.shellHost = shellHost;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The composite is read at each selection, so openTasks gets whichever one is current
        // then.
        this.shellHost.appWindow.openTasks(this.shellHost.tab.getCurrentComposite());
    }
}
