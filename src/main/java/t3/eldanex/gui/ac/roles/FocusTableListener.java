package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.SwtUtils;

/**
 * A listener to give a focus to the table in the dialog.
 */
class FocusTableListener extends SelectionAdapter {

  /**
   * The reference to the parent dialog.
   */
  final RoleEditDialog dialog;

  /**
   * The constructor.
   * @param dialog       The parent dialog.
   */
  FocusTableListener(final RoleEditDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // The focus change is deferred until the current event has been handled, so later handling of
    // this event cannot take the focus back.
    SwtUtils.asyncExecOnDisplay(
      () -> dialog.availableViewer.getTable().forceFocus());

  }

}
