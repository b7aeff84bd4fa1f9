/*
 * Switches a BinaryDataPanel into edit mode by replacing the truncated preview with the full
 * encoded bytes and making the text editable.
 */
package t3.utils.docsview.binary.edit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class EditInPlaceListener extends SelectionAdapter
{
    final BinaryDataPanel panel;

    EditInPlaceListener(BinaryDataPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Already editing: re-encoding now would overwrite what the user has typed.
        if (panel.hexText.getEditable()) return;

        // The same 1000-byte limit that setData uses to enable the button.
        if (panel.data != null && panel.data.length > 1000)
        {
            MessageDialogs.showInformation(panel.getShell(), "Binary data too large",
                    "In-Place editing of larger objects is not available at the moment.");
            return;
        }

        if (panel.data == null)
            panel.hexText.setText("");
        else
            panel.hexText.setText(panel.encoding.encode(panel.data));

        panel.hexText.setEditable(true);
        panel.hexText.setFocus();

        panel.sizeLabel.setVisible(false);
        // The radios stay disabled while editing so the text is decoded with the encoding it was
        // written in; setData enables them again.
        panel.hexButton.setEnabled(false);
        panel.base64Button.setEnabled(false);
    }
}
