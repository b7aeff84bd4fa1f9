/*
 * Adapts a monitor panel to ProgressReporter and keeps it as owner; increment and setTotal change
 * no state.
 */
package t3.eldanex.gui.migration;

import t3.utils.export.sink.ProgressReporter;

class ExportUnitCheckListener implements ProgressReporter {

  ExportUnitCheckListener(final SqlExportMonitorPanel pane) {
    owner = pane;
  }

  @Override
  public void increment(int amount) {
  }

  @Override
  public void setTotal(int total) {
  }

  final SqlExportMonitorPanel owner;
}
