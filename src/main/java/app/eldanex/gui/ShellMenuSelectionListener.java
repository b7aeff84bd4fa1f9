package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the current tab in a shell, tagged with the "shellMenu" source.
 */
class ShellMenuSelectionListener extends SelectionAdapter {
    final ShellMenu shellHost;

    ShellMenuSelectionListener(ShellMenu shellHost) {
        super();
        this.shellHost = shellHost;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.shellHost.appWindow.openSearch(this.shellHost.tab.getCurrentComposite(), "shellMenu");
    }
}
