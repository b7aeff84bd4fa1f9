/*
 * Enables the chooser's path text field and its browse button for input whenever the custom radio
 * button is selected.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CustomOptionListener extends SelectionAdapter {
    final ToolPathChooser panel;

    CustomOptionListener(ToolPathChooser panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setPathEnabled(true);
    }
}
