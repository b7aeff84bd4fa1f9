package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportFormat;
import app.utils.settings.AppProperties;

/**
 * Acts only when the button becomes selected. It makes simple multiline JSON the exclusive format,
 * re-renders the documents and saves the setting.
 */
class JsonSimpleSelectionListener extends SelectionAdapter
{
    final DocsViewController owner;

    JsonSimpleSelectionListener( DocsViewController owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        if ( owner.simpleMultilineButton.getSelection() )
        {
            owner.firstFormatButton.setSelection( false );
            owner.secondFormatButton.setSelection( false );
            owner.simpleMultilineButton.setSelection( true );
            owner.fourthFormatButton.setSelection( false );
            owner.mongoExportButton.setSelection( false );
            owner.resultsView.getJsonView().setExportFormat( ExportFormat.JSON_SIMPLE_MULTILINE );
            owner.resultsView.getJsonView().showDocuments( owner.resultsView.getDocuments(), true );
            AppProperties.getInstance().setJsonExportFormat( ExportFormat.JSON_SIMPLE_MULTILINE );
            AppProperties.getInstance().save();
        }
    }
}
