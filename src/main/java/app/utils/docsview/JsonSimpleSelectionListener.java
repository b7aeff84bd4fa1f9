/*
 * Handles the simple JSON format entry of the owner's format menu.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportFormat;
import app.utils.settings.AppProperties;

class JsonSimpleSelectionListener extends SelectionAdapter
{
    final DocumentViewBase owner;

    JsonSimpleSelectionListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // Acts only when the entry has become checked. It clears the other four format entries so
        // that exactly one stays checked, then switches the JSON view to JSON_SIMPLE_MULTILINE and
        // redraws the current documents in that format.
        if ( owner.jsonSimpleItem.getSelection() )
        {
            owner.jsonMongoShellItem.setSelection( false );
            owner.jsonMongoshItem.setSelection( false );
            owner.jsonSimpleItem.setSelection( true );
            owner.jsonPureItem.setSelection( false );
            owner.jsonMongoexportItem.setSelection( false );
            owner.resultsView.getJsonView().setFormat( ExportFormat.JSON_SIMPLE_MULTILINE );
            owner.resultsView.getJsonView().showDocuments( owner.resultsView.getDocuments(), true );
            // The choice is saved as the default JSON export format, which DocumentsView reads
            // when it is constructed.
            AppProperties.getInstance().setJsonExportFormat( ExportFormat.JSON_SIMPLE_MULTILINE );
            AppProperties.getInstance().saveProperties();
        }
    }
}
