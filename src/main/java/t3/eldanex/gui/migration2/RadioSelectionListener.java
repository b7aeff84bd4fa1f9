/*
 * On any selection, sets the dialog's accepted flag to whether the new tab is the folder's
 * selected tab, true or false each time.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RadioSelectionListener extends SelectionAdapter {
    final ImportSourceDialog panel;

    RadioSelectionListener(ImportSourceDialog panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.accepted =
            (panel.tabFolder.getSelection() == panel.newTab);
    }
}
