package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Include toggle of the unit editor: includes or excludes the selected mappings as the toggle
 * shows, then refreshes the buttons.
 */
class IncludeMappingToggleListener extends SelectionAdapter {
    final UnitEditorDialog owner;

    IncludeMappingToggleListener(UnitEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.mappingActions.setIncluded(owner.toggleItem.getSelection());
        owner.updateMappingButtons();
    }
}
