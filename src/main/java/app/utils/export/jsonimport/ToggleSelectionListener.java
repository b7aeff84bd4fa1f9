/*
 * On selection, switches the CSV import tab to the file source, calling selectFileSource with
 * true, and marks the tab dirty.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter
{
    final CsvImportTab wizard;

    ToggleSelectionListener(CsvImportTab wizard)
    {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        wizard.selectFileSource(true);
        wizard.markDirty();
    }
}
