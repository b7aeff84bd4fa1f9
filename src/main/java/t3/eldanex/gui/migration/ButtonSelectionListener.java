/*
 * Forwards a button press to the owning unit editor dialog, which starts editing a mapping through
 * its mapping actions.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener extends SelectionAdapter {
    final UnitEditorDialog owner;

    ButtonSelectionListener(UnitEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.mappingActions.editMapping();
    }
}
