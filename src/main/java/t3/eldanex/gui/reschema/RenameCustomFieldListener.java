package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that starts renaming the selected custom field (renameCustomField on the panel).
 */
class RenameCustomFieldListener extends SelectionAdapter {
    /**
     * Held only to forward the selection; the panel decides which field is renamed.
     */
    final ReschemaPanel page;

    RenameCustomFieldListener(ReschemaPanel rp) {
        this.page = rp;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        page.renameCustomField();
    }
}
