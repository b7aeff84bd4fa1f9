/*
 * Handles the output-limit control of a connection tab: asks for a new line limit, seeded with the
 * tab's current maxLines, and stores it.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.settings.FeatureFlags;
import t3.utils.settings.QueryAssistSettings;

/**
 * Adapter for limiting the amount of output the shell tab handles.
 */
class OutputLimitListener extends SelectionAdapter {
  final FeatureFlags settings;
  final ConnectionTab owner;

  OutputLimitListener(ConnectionTab tab, FeatureFlags shellSettings) {
    this.owner = tab;
    this.settings = shellSettings;
  }

  @Override
  public void widgetSelected(SelectionEvent group) {
    InputDialog dialog = new InputDialog(this.owner.getShell(), "Limit Output Lines",
        "Set shell output limit for raw shell output tab (default: 10,000): ",
        String.valueOf(this.owner.maxLines),
        new PositiveIntegerValidator(this));
    // Zero from open() is the OK button; cancelling leaves the limit unchanged.
    if (dialog.open() == 0) {
      int newValue = Integer.parseInt(dialog.getValue());
      // Limits up to 10,000 apply at once; a larger one, say 50,000, applies only if
      // confirmRawLimit returns true.
      if (newValue <= 10000 || this.owner.confirmRawLimit()) {
        this.settings.setRawShellOutputLimit(newValue);
        QueryAssistSettings limitSettings = new QueryAssistSettings();
        limitSettings.setRawShellOutputLimit(newValue);
        // maxLines is read back from the stored settings rather than taken from newValue.
        this.owner.maxLines = limitSettings.getRawShellOutputLimit();
      }
    }
  }
}
