/*
 * Forwards a widget selection to the owning menu's editMapping call; the event's details are not
 * read.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportActionAdapter extends SelectionAdapter {

  ExportActionAdapter(final MigrationTreeMenu menu) {
    owner = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.editMapping();
  }

  final MigrationTreeMenu owner;
}
