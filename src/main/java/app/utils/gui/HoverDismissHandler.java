/*
 * Groups the listeners that hide a StyledTooltip: a mouse-track listener on the anchor control and
 * two label listeners, for MouseEnter and MouseDown, that call hideIfNeeded and clear event.doit.
 * attach adds all three and sets attached; detach removes them only while attached and then clears
 * it.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Listener;

class HoverDismissHandler {

  MouseTrackListener mouseTrackListener;
  Listener closeOnFocusLost;
  Listener closeOnMouseDown;

  boolean attached;

  final StyledTooltip owner;

  HoverDismissHandler(StyledTooltip owner) {
    this.owner = owner;

    mouseTrackListener = new HoverMouseTrackListener(this);

    closeOnFocusLost = event -> {
      this.owner.hideIfNeeded();
      event.doit = false;
    };

    closeOnMouseDown = event -> {
      this.owner.hideIfNeeded();
      event.doit = false;
    };

    attached = false;

  }

  public void attach() {
    owner.anchorControl.addMouseTrackListener(mouseTrackListener);
    owner.label.addListener(SWT.MouseEnter, closeOnFocusLost);
    owner.label.addListener(SWT.MouseDown, closeOnMouseDown);
    attached = true;
  }

  public void detach() {
    if (attached) {
      owner.anchorControl.removeMouseTrackListener(mouseTrackListener);
      owner.label.removeListener(SWT.MouseEnter, closeOnFocusLost);
      owner.label.removeListener(SWT.MouseDown, closeOnMouseDown);
      attached = false;
    }
  }

}
