/*
 * Maps the CSV tab's empty-field combo text to an EmptyFieldImportStrategy in its CSV options,
 * then refreshes the output preview and marks the tab dirty.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.CsvOptions;

class EmptyFieldStrategyListener extends SelectionAdapter
{
    final CsvImportTab wizard;

    EmptyFieldStrategyListener(CsvImportTab wizard)
    {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Matching is on the exact display text; any other text keeps the current strategy, but
        // the preview is still refreshed and the tab marked dirty.
        switch (wizard.emptyFieldsCombo.getText()) {
            case "Import as Null":
                wizard.csvOptions.emptyFieldStrategy =
                    CsvOptions.EmptyFieldImportStrategy.MAKE_NULL;
                break;
            case "Import as empty string":
                wizard.csvOptions.emptyFieldStrategy =
                    CsvOptions.EmptyFieldImportStrategy.MAKE_EMPTY_STRING;
                break;
            case "Exclude":
                wizard.csvOptions.emptyFieldStrategy =
                    CsvOptions.EmptyFieldImportStrategy.EXCLUDE;
                break;
        }
        wizard.refreshOutputPreview();
        wizard.markDirty();
    }
}
