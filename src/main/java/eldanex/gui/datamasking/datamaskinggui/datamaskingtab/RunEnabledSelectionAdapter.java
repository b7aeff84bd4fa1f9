/*
 * On selection, asks the DataMaskingTab to run all units and then records a telemetry event; if
 * runAllUnits throws, no event is logged.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;

class RunEnabledSelectionAdapter extends SelectionAdapter {
    final DataMaskingTab controller;
    RunEnabledSelectionAdapter(DataMaskingTab historyController) {
        this.controller = historyController;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.runAllUnits();
        TelemetryLogger.INSTANCE.logRunTaskUnits("Data Masking Tab", "Run enabled units", false);
    }
}
