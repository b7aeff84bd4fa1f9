/*
 * Selection listener that reads the given Text widget's contents when the event fires and copies
 * them to the clipboard through Clipboard2.
 */
package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.utils.Clipboard2;

class CopyTextAdapter extends SelectionAdapter {
    final Text text;
    final AiHelperPanel owner;

    CopyTextAdapter(AiHelperPanel owner, Text text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Clipboard2.copyText(text.getText());
    }
}
