/*
 * Generates the diagnostics report when the dialog's Generate report button is pressed. It uses
 * the shell of the composite given at construction and the dialog's AppProperties.
 */
package t3.utils.gui.proxy;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class GenerateReportListener extends SelectionAdapter {
    final ConnectivityFailureDialog dialog;
    final Composite container;

    GenerateReportListener(final ConnectivityFailureDialog dialog, final Composite container) {
        this.dialog = dialog;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent paramSelectionEvent) {
        try {
            DiagnosticsReport.generate(container.getShell(), dialog.report);
        } catch (MalformedURLException | ExecutionException | InterruptedException ex) {
            // widgetSelected cannot declare checked exceptions, so URL, execution and interruption
            // failures are rethrown unchecked and propagate out of SWT event dispatch.
            throw new RuntimeException(ex);
        }
    }
}
