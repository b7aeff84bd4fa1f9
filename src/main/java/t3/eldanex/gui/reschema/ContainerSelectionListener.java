/*
 * When the log tab folder's selection lands on the tab whose control is this panel, refreshes the
 * panel's source selector. A selected tab with no control is ignored, which also avoids calling
 * equals on null.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ContainerSelectionListener extends SelectionAdapter {
    final ReschemaPanel view;

    ContainerSelectionListener(ReschemaPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (view.logTabs.getSelection().getControl() == null) {
            return;
        }

        final boolean selected = view.logTabs.getSelection().getControl().equals(view);
        if (selected) {
            view.sourceSelector.refresh();
        }
    }
}
