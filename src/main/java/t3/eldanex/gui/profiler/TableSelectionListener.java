/*
 * Handles a row pick in the documents table. An empty selection is vetoed and only the first
 * selected item counts; jsonItem is enabled only for rows carrying data, and the panel's
 * isSelectable decides the event.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.widgets.SwtUtils;
import app.utils.document.DocumentField2;

class TableSelectionListener extends SelectionAdapter {
  final DocumentsPanel owner;

  TableSelectionListener(DocumentsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    TableItem[] items = owner.table.getSelection();

    if (items.length <= 0) {
      e.doit = false;
      return;
    }

    DocumentField2 rowData = (DocumentField2) items[0].getData();

    if (!SwtUtils.isWidgetDisposedOrNull(owner.jsonItem)) {
      owner.jsonItem.setEnabled(null != rowData);
    }

    if (owner.isSelectable(rowData)) {
      e.doit = true;
    } else {
      e.doit = false;
    }
  }
}
