/*
 * Copies clipboard text into the activation code field when the paste button is pressed. A null
 * clipboard leaves the field as it was. Setting the text fires the field's modify listener, which
 * hides the error and updates Next.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ClipboardContentSource;

class PasteButtonListener extends SelectionAdapter
{
    final ActivationCodePage codePage;

    PasteButtonListener(ActivationCodePage codePage)
    {
        this.codePage = codePage;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        final String clipboard = ClipboardContentSource.fromShell().getClipboardText();
        if(clipboard != null)
        {
            codePage.codeText.setText(clipboard);
        }
    }
}
