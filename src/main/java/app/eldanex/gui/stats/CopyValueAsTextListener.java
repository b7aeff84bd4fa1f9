/*
 * Forwards a menu selection to the tab's onAdd with the VALUE_AS_TEXT display mode; StatsTab
 * attaches it to the "Copy Value As Text" item.
 */
package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

class CopyValueAsTextListener extends SelectionAdapter {
  final StatsTab tab;

  CopyValueAsTextListener(final StatsTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    this.tab.onAdd(ValueDisplayMode.VALUE_AS_TEXT);
  }
}
