package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Remove the selected mapping(s)" button of the unit editor.
 */
class RemoveMappingListener extends SelectionAdapter {
    final UnitEditorDialog owner;

    RemoveMappingListener(UnitEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The dialog's mapping actions decide what is selected; the event is ignored.
        owner.mappingActions.removeSelected();
    }
}
