package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Listener;

/**
 * Closes the owner's hover when the pointer enters or clicks the owner's widget.
 */
class HoverDismissHandler {

  MouseTrackListener mouseTrackListener;
  Listener closeOnFocusLost;
  Listener closeOnMouseDown;

  boolean attached;

  final AppServices owner;

  HoverDismissHandler(AppServices owner) {
    this.owner = owner;

    mouseTrackListener = new HoverMouseTrackListener(this);

    closeOnFocusLost = event -> {
      this.owner.dismissHover();
      // Cancels the event that closed the hover.
      event.doit = false;
    };

    closeOnMouseDown = event -> {
      this.owner.dismissHover();
      event.doit = false;
    };

    attached = false;

  }

  public void attach() {
    owner.hoverControl.addMouseTrackListener(mouseTrackListener);
    owner.widget.addListener(SWT.MouseEnter, closeOnFocusLost);
    owner.widget.addListener(SWT.MouseDown, closeOnMouseDown);
    attached = true;
  }

  /**
   * Safe to call more than once; listeners are removed only while attached.
   */
  public void detach() {
    if (attached) {
      owner.hoverControl.removeMouseTrackListener(mouseTrackListener);
      owner.widget.removeListener(SWT.MouseEnter, closeOnFocusLost);
      owner.widget.removeListener(SWT.MouseDown, closeOnMouseDown);
      attached = false;
    }
  }

}
