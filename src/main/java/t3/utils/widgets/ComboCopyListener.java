package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import app.utils.Clipboard2;

/**
 * Copies the text of a combo.
 */
class ComboCopyListener extends SelectionAdapter {
    final Combo combo;

    ComboCopyListener(Combo combo) {
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Copies the shown text, whether picked from the list or typed in.
        Clipboard2.copyText(combo.getText());
    }
}
