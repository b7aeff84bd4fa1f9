/*
 * Handles a mode radio button in the connection dialog: when it becomes selected, it clears the
 * history options and disables their panel; the save button is updated on every event.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.widgets.SwtUtils;

class ModeRadioListener extends SelectionAdapter
{
  ModeRadioListener(ConnectionDialog owner, Button btn)
  {
    this.dialog = owner;
    radioButton = btn;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // SWT also sends a selection event to the radio that loses selection, so this check limits the
    // reset to the button that gained it.
    if (radioButton.getSelection())
    {
      dialog.historyOptions.reset();
      dialog.recordUpdateButton.setSelection(false);
      dialog.recordDeleteButton.setSelection(false);
      SwtUtils.setControlEnabled(dialog.historyOptionsPanel, false);
    }
    dialog.updateSaveButton();
  }

  final Button radioButton;
  final ConnectionDialog dialog;
}
