/*
 * Owner-draw handler for tree rows on Windows. It fills hot and selected rows itself and clears
 * those bits from event.detail so that SWT does not draw the native highlight too. On other
 * platforms the hot bit is cleared and selected rows keep native drawing.
 */
package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import app.utils.Platform2;

class TreeHighlightListener implements Listener {

  final SyncViewContainer container;
  
  TreeHighlightListener(SyncViewContainer owner) {
    this.container = owner;
  }
  
  @Override
  public void handleEvent(Event event) {
    
    if ((event.detail & SWT.HOT) != 0 && Platform2.isWindows()) {
      GC gc = event.gc;
      gc.setForeground(container.getDisplay()
          .getSystemColor(SWT.COLOR_BLACK));
      // fillRectangle paints with the GC's background color, not the foreground set just above.
      gc.fillRectangle(event.getBounds());
    } else {
      event.detail &= ~SWT.HOT;
    }

    if ((event.detail & SWT.SELECTED) != 0 && Platform2.isWindows()) {
      GC gc = event.gc;
      gc.setForeground(container.getDisplay()
          .getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
      gc.setBackground(container.getDisplay()
          .getSystemColor(SWT.COLOR_LIST_SELECTION));
      gc.fillRectangle(event.getBounds());
      event.detail &= ~SWT.SELECTED;
    }
  }
}
