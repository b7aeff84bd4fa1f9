package t3.eldanex.gui.reschema;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.eldanex.gui.reschema2.ReschemaWizard;
import t3.utils.gui.wizard.DialogHelper;

/**
 * "Add unit": the reschema wizard picks the source collection and the scan method; the new unit
 * opens in its own tab.
 */
class NewItemListener extends SelectionAdapter {
    final ReschemaPane pane;

    NewItemListener(ReschemaPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The feature check comes first, so the wizard is never built when the feature is off.
        if (!AppInfo.checkFeature(pane.getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        ReschemaWizard wizard = new ReschemaWizard();
        // Cancelling, or finishing without a selected source, adds nothing and leaves the pane
        // unmarked.
        if (new DialogHelper(pane.getShell(), wizard).open() == Window.OK && wizard.getSelectedSource() != null) {
            pane.addSource(wizard.getQueryOptions(), wizard.getSelectedSource());
            pane.markDirty();
        }
    }
}
