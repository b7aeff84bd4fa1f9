/*
 * Handles the mongoexport entry of the owner's JSON format menu.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportFormat;

class MongoExportSelectionListener extends SelectionAdapter
{
    final DocumentViewBase owner;

    MongoExportSelectionListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // Acts only when the entry has become checked. It unchecks the other four format entries,
        // sets the JSON view to JSON_MONGOEXPORT and redraws the current documents with that
        // format.
        if ( owner.jsonMongoexportItem.getSelection() )
        {
            owner.jsonMongoShellItem.setSelection( false );
            owner.jsonMongoshItem.setSelection( false );
            owner.jsonSimpleItem.setSelection( false );
            owner.jsonPureItem.setSelection( false );
            owner.jsonMongoexportItem.setSelection( true );
            owner.resultsView.getJsonView().setFormat( ExportFormat.JSON_MONGOEXPORT );
            owner.resultsView.getJsonView().showDocuments( owner.resultsView.getDocuments(), true );
            // The format is saved in the application properties as the default JSON export format.
            app.utils.settings.AppProperties.getInstance().setJsonExportFormat( ExportFormat.JSON_MONGOEXPORT );
            app.utils.settings.AppProperties.getInstance().saveProperties();
        }
    }
}
