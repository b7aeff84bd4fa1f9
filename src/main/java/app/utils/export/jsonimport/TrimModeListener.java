package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Maps the trim combo's text onto the two CSV trim flags of the owning tab.
 */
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
        // Any text other than "None", "Leading" or "Trailing" turns on both leading and trailing
        // trimming, so a new or renamed combo entry falls into the trim-both branch.
        switch (wizard.trimCombo.getText()) {
            case "None":
                wizard.csvOptions.trimLeading = false;
                wizard.csvOptions.trimTrailing = false;
                break;
            case "Leading":
                wizard.csvOptions.trimLeading = true;
                wizard.csvOptions.trimTrailing = false;
                break;
            case "Trailing":
                wizard.csvOptions.trimLeading = false;
                wizard.csvOptions.trimTrailing = true;
                break;
            default:
                wizard.csvOptions.trimLeading = true;
                wizard.csvOptions.trimTrailing = true;
                break;
        }
        // The preview is refreshed only after both flags are set, so it never shows a half-applied
        // trim mode.
        wizard.refreshOutputPreview();
        wizard.markDirty();
    }
}
