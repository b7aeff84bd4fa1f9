package t3.eldanex.gui.migration;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * "(change)" link next to the unit's target database: picks another database and lays the
 * target panel out again.
 */
class MappingMouseUpListener extends MouseAdapter {
    final UnitEditorDialog owner;
    final Composite targetPanel;

    MappingMouseUpListener(UnitEditorDialog owner, Composite targetPanel) {
        this.owner = owner;
        this.targetPanel = targetPanel;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        owner.migrationTab.editDescription(owner.getExportModel());
        owner.migrationTab.scheduleRefresh();
        targetPanel.layout(true, true);
    }
}
