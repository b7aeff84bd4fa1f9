package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportFormat;

/**
 * Acts only when the button becomes selected. It makes the mongoexport format exclusive among the
 * five format buttons.
 */
class MongoExportSelectionListener extends SelectionAdapter
{
    final DocsViewController owner;

    MongoExportSelectionListener( DocsViewController owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        if ( owner.mongoExportButton.getSelection() )
        {
            owner.firstFormatButton.setSelection( false );
            owner.secondFormatButton.setSelection( false );
            owner.simpleMultilineButton.setSelection( false );
            owner.fourthFormatButton.setSelection( false );
            owner.mongoExportButton.setSelection( true );
            // The format is set before the documents are re-rendered, so the redraw uses the new
            // format.
            owner.resultsView.getJsonView().setExportFormat( ExportFormat.JSON_MONGOEXPORT );
            owner.resultsView.getJsonView().showDocuments( owner.resultsView.getDocuments(), true );
            // The choice is saved right away so it persists as the default JSON export format.
            app.utils.settings.AppProperties.getInstance().setJsonExportFormat( ExportFormat.JSON_MONGOEXPORT );
            app.utils.settings.AppProperties.getInstance().save();
        }
    }
}
