package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportFormat;
import app.utils.settings.AppProperties;

/**
 * Acts only when the item becomes selected. It makes mongosh JSON the exclusive format,
 * re-renders the documents and saves the setting.
 */
class JsonMongoshSelectionListener extends SelectionAdapter
{
    final DocumentViewBase owner;

    JsonMongoshSelectionListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // Radio-style items also fire when they are deselected.
        if ( owner.jsonMongoshItem.getSelection() )
        {
            // The other JSON format items are cleared so that exactly one stays selected, and this
            // item is set again explicitly.
            owner.jsonMongoShellItem.setSelection( false );
            owner.jsonMongoshItem.setSelection( true );
            owner.jsonSimpleItem.setSelection( false );
            owner.jsonPureItem.setSelection( false );
            owner.jsonMongoexportItem.setSelection( false );
            owner.resultsView.getJsonView().setFormat( ExportFormat.JSON_MONGOSH );
            // The current documents are rendered again in the new format.
            owner.resultsView.getJsonView().showDocuments( owner.resultsView.getDocuments(), true );
            // The format also becomes the stored JSON export format and is saved at once.
            AppProperties.getInstance().setJsonExportFormat( ExportFormat.JSON_MONGOSH );
            AppProperties.getInstance().saveProperties();
        }
    }
}
