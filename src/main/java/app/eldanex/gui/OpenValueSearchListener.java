package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the value search ("Search in..."), passing the current tab and the "shellMenu" source.
 */
class OpenValueSearchListener extends SelectionAdapter {
    final ShellMenu shellHost;

    OpenValueSearchListener(ShellMenu shellHost) {
        super();
        this.shellHost = shellHost;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The current composite is looked up on each selection, not captured when the listener is
        // built.
        this.shellHost.appWindow.openSearch(this.shellHost.tab.getCurrentComposite(), "shellMenu");
    }
}
