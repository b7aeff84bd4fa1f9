/*
 * On selection, asks the owning server charts tab to open its chart selector; nothing is refreshed
 * here.
 */
package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
  final ServerStatusChartsTab owner;

  RefreshSelectionListener(final ServerStatusChartsTab owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    this.owner.openChartSelector();
  }
}
