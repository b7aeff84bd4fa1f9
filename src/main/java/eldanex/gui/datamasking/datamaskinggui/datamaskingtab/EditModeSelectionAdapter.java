/*
 * Makes a widget selection run the MaskTypesAction command through the MaskingTabPanel's command
 * manager, the same command id the double-click and run-mode handlers use.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypesAction;

class EditModeSelectionAdapter extends SelectionAdapter {
    final MaskingTabPanel controller;
    EditModeSelectionAdapter(MaskingTabPanel maskingTabController) {
        this.controller = maskingTabController;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.commandManager.execute(MaskTypesAction.uniqueId);
    }
}
