package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.FilterTextBox;

/**
 * A filter text that used to manually commit the values on a traverse.
 */
class CommitOnTraverseField extends FilterTextBox {

  /**
   * The reference to the parent dialog.
   */
  final RoleEditDialog dialog;

  /**
   * The constructor.
   * @param dialog       The parent dialog.
   * @param parent       The parent composite.
   * @param placeholder  The placeholder text.
   * @param flags        The SWT style flags.
   */
  CommitOnTraverseField(
    final RoleEditDialog dialog, final Composite parent, final String placeholder,
    final int flags) {

    super(parent, placeholder, flags);
    this.dialog = dialog;

  }

  @Override
  public void onEscape(final TraverseEvent event) {

    // Only a field holding a value consumes the traverse; an empty field lets Tab or Enter move
    // focus normally.
    if (getValue().isPresent()) {

      // The value is cleared before committing, so the typed text does not stay in the box after
      // it has been moved into the table.
      clearValue();
      dialog.refreshFilter(this, dialog.selectableActions, dialog.availableFiltered);
      // Cancelling the traverse stops the default focus move, which would otherwise override the
      // focus given to the table next.
      event.doit = false;
      dialog.availableViewer.getTable().setFocus();

    }

  }

}
