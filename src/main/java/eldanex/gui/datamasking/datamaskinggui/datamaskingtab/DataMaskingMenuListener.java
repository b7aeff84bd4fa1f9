/*
 * Refreshes a context menu each time it opens by passing the stored controller and panel to
 * MappingBinder.prepareMenu, so the entries match the state at that moment.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class DataMaskingMenuListener extends MenuAdapter {

    final CommandController controller;
    final FieldMaskingPanel menuTarget;
    DataMaskingMenuListener(CommandController controller, FieldMaskingPanel menuTarget) {
        super();
        this.controller = controller;
        this.menuTarget = menuTarget;
    }

    @Override
    public void menuShown(MenuEvent menuEvent) {
        MappingBinder.prepareMenu(controller, menuTarget);
    }
}
