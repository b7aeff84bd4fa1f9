/*
 * Maps the CSV tab's trim combo text to the leading and trailing trim flags in its CSV options,
 * then refreshes the output preview and marks the tab dirty.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TrimModeListener extends SelectionAdapter
{
    final CsvImportTab wizard;

    TrimModeListener(CsvImportTab wizard)
    {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Example: "Leading" sets only trimLeadingSpaces; any text not listed here, an empty combo
        // included, trims both sides.
        switch (wizard.trimCombo.getText()) {
            case "None":
                wizard.csvOptions.trimLeadingSpaces = false;
                wizard.csvOptions.trimTrailingSpaces = false;
                break;
            case "Leading":
                wizard.csvOptions.trimLeadingSpaces = true;
                wizard.csvOptions.trimTrailingSpaces = false;
                break;
            case "Trailing":
                wizard.csvOptions.trimLeadingSpaces = false;
                wizard.csvOptions.trimTrailingSpaces = true;
                break;
            default:
                wizard.csvOptions.trimLeadingSpaces = true;
                wizard.csvOptions.trimTrailingSpaces = true;
                break;
        }
        // The options are updated before the refresh, so the preview reflects the new trim
        // setting.
        wizard.refreshOutputPreview();
        wizard.markDirty();
    }
}
