/*
 * Runs the tab's refresh from the "Refresh View" menu item; the debug line is logged even when
 * refresh returns early because the tab is busy.
 */
package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class RefreshAllListener extends SelectionAdapter {
  final StatsTab tab;

  RefreshAllListener(final StatsTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    this.tab.refresh();
    Logger.debug("All refreshed");
  }
}
