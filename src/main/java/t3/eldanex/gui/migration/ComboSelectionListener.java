/*
 * Forwards a changed selection in the mapping combo to its OptionsPanel, updating the panel's
 * cached mappingTypeIndex before calling onMappingTypeChanged.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {
    final OptionsPanel owner;

    ComboSelectionListener(OptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reselecting the entry that is already current triggers nothing.
        if (owner.mappingCombo.getSelectionIndex() != owner.mappingTypeIndex) {
            owner.mappingTypeIndex = owner.mappingCombo.getSelectionIndex();
            owner.onMappingTypeChanged();
        }
    }
}
