package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that triggers a collection rename on the panel.
 */
class ReschemaActionListener2 extends SelectionAdapter {
    final ReschemaPanel page;

    ReschemaActionListener2(ReschemaPanel rp) {
        this.page = rp;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        page.renameCollection();
    }
}
