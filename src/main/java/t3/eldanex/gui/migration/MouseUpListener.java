package t3.eldanex.gui.migration;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * "Select a target database" link of the unit editor: picks the unit's target database.
 */
class MouseUpListener extends MouseAdapter {
    final UnitEditorDialog owner;

    MouseUpListener(UnitEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        // The refresh is only scheduled, so it runs after the description edit has returned.
        owner.migrationTab.editDescription(owner.getExportModel());
        owner.migrationTab.scheduleRefresh();
    }
}
