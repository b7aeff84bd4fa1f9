/*
 * Copies the host panel's email label text to the clipboard on each selection, reading the label's
 * text at click time.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboard2;

class CopyTextListener extends SelectionAdapter {
    final ActionHost panel;

    CopyTextListener(final ActionHost panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        Clipboard2.copyText(panel.emailLabel.getText());
    }
}
