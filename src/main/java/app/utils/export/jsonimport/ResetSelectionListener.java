/*
 * On selection, switches the CSV import tab to the clipboard source and marks the tab dirty so the
 * change counts as unsaved.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter
{
    final CsvImportTab wizard;

    ResetSelectionListener(CsvImportTab wizard)
    {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        wizard.selectClipboardSource();
        wizard.markDirty();
    }
}
