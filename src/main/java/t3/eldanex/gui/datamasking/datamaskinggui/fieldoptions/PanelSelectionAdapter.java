package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards any selection event to the host, which reloads its rule list.
 */
class PanelSelectionAdapter extends SelectionAdapter {
    final RuleEditorHost owner;

    PanelSelectionAdapter(RuleEditorHost owner){
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.reloadRules();
    }
}
