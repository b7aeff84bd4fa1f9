package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Relationship type combo of the mapping options: shows the editor of the chosen relationship.
 */
class TabSelectionListener extends SelectionAdapter {
    final OptionsPanel owner;

    TabSelectionListener(OptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner reads the combo itself; the event carries nothing used here.
        owner.onRelationshipTypeChanged();
    }
}
