package t3.eldanex.gui.migration;

import java.util.function.Consumer;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.widgets.SwtUtils;

/**
 * Keeps the tab of an open export unit in step with changes to the unit: tab title, table row
 * and the tab's state. It stops listening when the unit's editor is disposed.
 */
class UnitChangeListener implements Consumer<Enum> {
    final MigrationToSqlTab tab;
    final ExportUnit unit;
    final UnitEditorDialog dialog;

    UnitChangeListener(MigrationToSqlTab tab, ExportUnit unit, UnitEditorDialog dialog) {
        this.tab = tab;
        this.unit = unit;
        this.dialog = dialog;
        // Removing the listener on dispose keeps the unit from calling into a closed editor.
        dialog.addDisposeListener(e -> unit.removeListener(this));
    }

    @Override
    public void accept(Enum event) {
        // Units change on worker threads too; the widgets are updated on the display thread.
        SwtUtils.asyncExecIfAlive(dialog, () -> {
            tab.updateTabTitle(dialog);
            // Null properties update the whole row.
            tab.unitTable.update(unit, null);
            tab.scheduleRefresh();
        });
    }
}
