/*
 * Copies a clicked example into an EncodedTextPanel's input; for an SWT Link, the selection event
 * text is the anchor's href, which here is the UUID.
 */
package t3.utils.docsview.binary.edit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UseExampleListener extends SelectionAdapter
{
    final EncodedTextPanel panel;

    UseExampleListener(EncodedTextPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.input.setText(event.text);
    }
}
