package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Mirrors the Limit checkbox state into dialog.limitSelected each time it is toggled.
 */
class ConvertCheckListener extends SelectionAdapter {

    final Button checkbox;
    final ScopeDialog dialog;

    ConvertCheckListener(ScopeDialog dialog, Button convertCheck) {
        this.dialog = dialog;
        this.checkbox = convertCheck;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.limitSelected = checkbox.getSelection();
    }

}
