/*
 * Copies a checkbox's state into the owning dialog's selectedCharts at the chart's id whenever the
 * box is toggled, so the chart id is the position that records whether that chart is selected.
 */
package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ChartToggleListener extends SelectionAdapter {
  final ChartDescriptor series;
  final Button checkBox;
  final ChartSelectionDialog owner;

  ChartToggleListener(
      final ChartSelectionDialog owner,
      final ChartDescriptor series,
      final Button checkBox) {
    this.owner = owner;
    this.series = series;
    this.checkBox = checkBox;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    this.owner.selectedCharts.set(
      this.series.id,
      this.checkBox.getSelection()
    );
  }
}
