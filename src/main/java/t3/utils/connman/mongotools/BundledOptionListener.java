/*
 * Disables the chooser's custom path text field and its browse button whenever the bundled radio
 * button is selected.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BundledOptionListener extends SelectionAdapter {
    final ToolPathChooser panel;

    BundledOptionListener(ToolPathChooser panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setPathEnabled(false);
    }
}
