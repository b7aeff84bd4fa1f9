package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Updates the owning dialog when the toggle button is selected.
 *
 */

class ApplyModeListener extends SelectionAdapter {

    /**
     * The button whose selection is stored in the dialog.
     */
    final Button toggleButton;

    /**
     * The second button passed to the dialog together with the toggle button.
     */
    final Button otherButton;

    /**
     * The owning dialog.
     */
    final EnableHistoryDialog owner;

    ApplyModeListener(EnableHistoryDialog owner, Button toggleButton, Button otherButton) {
        this.owner = owner;
        this.toggleButton = toggleButton;
        this.otherButton = otherButton;
    }

    /**
     * @see SelectionAdapter#widgetSelected(SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // The dialog refreshes its enable button before recordDeletion is updated, so during that
        // call it still holds the previous selection.
        owner.updateEnableButton(toggleButton,otherButton);
        // Stores the toggle's state after this click; a selection event fires for both checking
        // and unchecking.
        owner.recordDeletion = toggleButton.getSelection();
    }
}
