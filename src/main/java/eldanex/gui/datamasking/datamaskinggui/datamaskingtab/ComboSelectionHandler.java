/*
 * Applies the filter option chosen in a MaskingTabPanel's mode combo to its data model's mapping,
 * then refreshes the mapping tree so the change shows at once.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class ComboSelectionHandler extends SelectionAdapter {
    final MaskingTabPanel controller;
    ComboSelectionHandler(MaskingTabPanel controller) {
        this.controller = controller;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Combo items must follow FilterOption declaration order: index 2 picks the third
        // constant, while no selection (-1) or a too-high index leaves the list empty and throws
        // below, outside the try.
        var selected = EnumSet.allOf(FilterOption.class).stream()
                             .filter(o -> o.ordinal() == controller.modeCombo.getSelectionIndex())
                             .toList();
        if (selected.size() != 1) throw new IllegalStateException("Invalid combo selection");
        try {
            controller.dataModel.getMapping().setFilterOption(selected.get(0));
            controller.mappingTree.refresh();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
