/*
 * Forwards a selection on one option button to the import tab, passing that button so the tab
 * applies the option values for it.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.OptionButton;

class ItemSelectionListener extends SelectionAdapter
{
    final OptionButton item;
    final AbstractImportTab handler;

    ItemSelectionListener(
        AbstractImportTab handler,
        OptionButton item)
    {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        handler.applyOptionValues(item);
    }
}
