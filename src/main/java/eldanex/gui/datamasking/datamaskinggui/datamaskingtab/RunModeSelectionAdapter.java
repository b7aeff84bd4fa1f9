/*
 * Runs the MaskTypesAction command through the history field of a MaskingEditorPanel each time the
 * widget is selected; the event itself is not inspected.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypesAction;

class RunModeSelectionAdapter extends SelectionAdapter {
    final MaskingEditorPanel controller;
    RunModeSelectionAdapter(MaskingEditorPanel maskingTabController) {
        this.controller = maskingTabController;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.history.execute(MaskTypesAction.uniqueId);
    }
}
