package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Embedded mapping combo of the new mapping dialog: takes over the chosen mapping.
 */
class EmbeddedMappingSelectionListener extends SelectionAdapter {
    final NewMappingDialog owner;

    EmbeddedMappingSelectionListener(NewMappingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateEmbeddedMapping();
    }
}
