/*
 * Reloads the owning panel from the first page with its current page size when clicked, and does
 * nothing if the profiler feature check fails.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

class ReloadListener extends SelectionAdapter {
  final DocumentsPanel owner;

  ReloadListener(DocumentsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (!AppInfo.checkFeature(owner.container.getShell(), AppFeature.QUERY_PROFILER)) {
      return;
    }

    owner.showPage(0, owner.pageSize);
  }
}
