package t3.utils.widgets;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboard2;

/**
 * Copies the text of a label.
 */
class LabelCopyListener extends SelectionAdapter {
    final CLabel label;

    LabelCopyListener(CLabel label) {
        this.label = label;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A label without text copies nothing and leaves the clipboard as it was.
        if (label.getText() != null) {
            Clipboard2.copyText(label.getText());
        }
    }
}
