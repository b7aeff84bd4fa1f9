/*
 * Redraws a BinaryDataPanel in the newly chosen encoding. It first reads the bytes using the old
 * encoding, then switches the panel's encoding and calls setData so the preview is rebuilt.
 */
package t3.utils.docsview.binary.edit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class ConvertListener extends SelectionAdapter
{
    final BinaryDataPanel panel;

    ConvertListener(BinaryDataPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        byte[] currentData = null;
        try {
            currentData = panel.getData();
        } catch (IllegalArgumentException ex) {
            MessageDialogs.showError(panel.getShell(), "Invalid data",
                    "The data provided can't be converted into a binary format.", ex);
            return;
        }

        // The order matters: switching before getData would decode the edited text with the wrong
        // encoding.
        panel.encoding = panel.currentEncoding();
        panel.setData(currentData);
    }
}
