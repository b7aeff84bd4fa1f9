package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Embedded mapping combo of the new mapping dialog: takes over the chosen mapping.
 */
class ActionSelectionListener2 extends SelectionAdapter {
    final NewMappingDialog owner;

    ActionSelectionListener2(NewMappingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateEmbeddedMapping();
    }
}
