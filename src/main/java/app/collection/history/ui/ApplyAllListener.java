/*
 * Passes a selection on the apply-all button to the enable-history dialog's updateEnableButton,
 * along with both option buttons. It then copies the one-by-one button's selection state into the
 * dialog's recordUpdate flag, so that flag is true only while one-by-one is selected.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ApplyAllListener extends SelectionAdapter {
        final Button applyAllButton;
        final Button oneByOneButton;
        final EnableHistoryDialog dialog;

        ApplyAllListener(EnableHistoryDialog dialog, Button applyAllButton, Button button1) {
            this.dialog = dialog;
            this.applyAllButton = applyAllButton;
            this.oneByOneButton = button1;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            this.dialog.updateEnableButton(this.applyAllButton, this.oneByOneButton);
            this.dialog.recordUpdate = this.oneByOneButton.getSelection();
        }
    }
