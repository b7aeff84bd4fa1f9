/*
 * Selection handler for the profiler toggle of a DocumentsPanel: it checks the QUERY_PROFILER
 * feature against the panel's shell and stops there if that fails, otherwise it disables the
 * panel's controls and then refreshes it.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

class ToggleSelectionListener extends SelectionAdapter {

    final DocumentsPanel owner;

    ToggleSelectionListener(final DocumentsPanel owner) {
        this.owner = owner;

    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (!AppInfo.checkFeature(owner.container.getShell(), AppFeature.QUERY_PROFILER)) {
            return;
        }
        owner.disableControls();
        owner.refresh();
    }
}
