package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Add sibling mapping to selection" button of the unit editor.
 */
class ClearMappingListener extends SelectionAdapter {
    final UnitEditorDialog owner;

    ClearMappingListener(UnitEditorDialog owner) {
        this.owner = owner;
    }

    /**
     * Adds a sibling mapping through mappingActions; nothing is cleared here.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.mappingActions.addSibling();
    }
}
