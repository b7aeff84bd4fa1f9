/*
 * Opens the incremental-execution dialog for a panel's unit when the configure button is selected.
 * It seeds the dialog from the registry's history and resume point stored under the unit id. When
 * the dialog is confirmed, it writes the choices back to the unit and registry, then runs the
 * panel's change callback and status refresh.
 */
package t3.utils.export.tab;

import java.util.Deque;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.pylo.PyloRegistry;
import t3.utils.pylo.ResumePoint;

class ConfigureIncrementalListener extends SelectionAdapter {
    final IncrementalExecutionPanel panel;
    final Composite parentComposite;

    ConfigureIncrementalListener(final IncrementalExecutionPanel panel,
                                 final Composite parent) {
        super();
        this.panel = panel;
        this.parentComposite = parent;
    }

    public void widgetSelected(SelectionEvent e) {
        UUID id = panel.unit.getId();
        PyloRegistry pyloRegistry = PyloRegistry.getInstance();
        Deque<ResumePoint> historyToRestore = pyloRegistry.getHistory(id);
        ResumePoint activeResumePoint = pyloRegistry.getField(id);

        IncrementalExecutionDialog dlg = new IncrementalExecutionDialog(
                parentComposite.getShell(),
                panel.selectedFieldsSupplier.get(),
                panel.unit.isIncrementalExecutionEnabled(),
                panel.unit.getPyloFieldName(),
                activeResumePoint,
                historyToRestore
        );

        // Cancelling leaves the unit and the registry untouched and skips both callbacks.
        if(dlg.open() == Window.OK) {

            boolean enabled = dlg.isEnabled();
            panel.unit.setIncrementalExecutionEnabled(enabled);

            if(enabled) {
                panel.unit.setPyloFieldName(dlg.getResumeField());
                ResumePoint updatedPoint = dlg.getResumePoint();
                // A missing or unencrypted point removes the registry entry, and only an encrypted
                // one is stored under the id. When the dialog returns disabled, the field name and
                // registry entry keep their previous values.
                if(updatedPoint == null || !updatedPoint.isEncrypted()) {
                    pyloRegistry.removeField(id);
                } else {
                    pyloRegistry.setField(id, updatedPoint);
                }

            }
            panel.onChanged.run();
            panel.refreshStatus();
        }
    }
}
