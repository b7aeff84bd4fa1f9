/*
 * Clears a BinaryDataPanel by passing an empty array to setData, which also leaves edit mode and
 * shows a size of 0 bytes.
 */
package t3.utils.docsview.binary.edit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter
{
    final BinaryDataPanel panel;

    ResetListener(BinaryDataPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.setData(new byte[0]);
    }
}
