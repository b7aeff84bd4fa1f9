/*
 * Collapses the CSV import tab's output preview whenever the control this listener is attached to
 * is selected.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter
{
    final CsvImportTab wizard;

    ApplySelectionListener(CsvImportTab wizard)
    {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        wizard.collapseOutputPreview();
    }
}
