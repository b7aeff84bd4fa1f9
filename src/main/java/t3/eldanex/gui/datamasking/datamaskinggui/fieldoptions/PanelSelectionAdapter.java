package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards any selection of the rescan box to the host, which enables the document count.
 */
class PanelSelectionAdapter extends SelectionAdapter {
    final RuleEditorHost owner;

    PanelSelectionAdapter(RuleEditorHost owner){
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.updateRescanState();
    }
}
