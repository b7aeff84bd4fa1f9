/*
 * Switches the resolve dialog to choosing an action per document. It sets the mode to ONE_BY_ONE,
 * disables the strategy combo, deselects the apply-all button and enables every widget in the
 * results container.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SwtUtils;

class OneByOneListener extends SelectionAdapter {
        final Button oneByOneButton;
        final Button applyAllButton;
        final Composite resultsContainer;
        final ResolveConflictsDialog dialog;

        OneByOneListener(ResolveConflictsDialog dialog, Button button, Button applyAllButton, Composite composite) {
            this.dialog = dialog;
            this.oneByOneButton = button;
            this.applyAllButton = applyAllButton;
            this.resultsContainer = composite;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Selection events also arrive when the button is deselected, so the mode changes only
            // while it is actually selected.
            if (this.oneByOneButton.getSelection()) {
                this.dialog.mode = ApplyMode.ONE_BY_ONE;
                this.dialog.strategyCombo.setEnabled(false);
                this.applyAllButton.setSelection(false);
                this.oneByOneButton.setSelection(true);
                SwtUtils.setEnabledRecursive(this.resultsContainer, true);
            }
        }
    }
