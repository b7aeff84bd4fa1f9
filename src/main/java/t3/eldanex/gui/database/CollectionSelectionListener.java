/*
 * Handles a pick in the panel's collection combo. It maps the selected index into the panel's
 * collection options, and if that name differs from the current object name it selects it and
 * saves the panel state. It then runs the handler, if one is set, and refreshes the read-only
 * display.
 */
package t3.eldanex.gui.database;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class CollectionSelectionListener implements SelectionListener
{
    final DatabaseInfoPanel panel;
    final Runnable onSelected;
    
    CollectionSelectionListener( DatabaseInfoPanel panel, Runnable handler )
    {
        this.panel = panel;
        onSelected = handler;
    }

    
    @Override
    public void widgetSelected( SelectionEvent e )
    {
        final var lastCol = panel.getObjectName();
        // The index is resolved against collectionOptions(), which fetches names from the
        // connection when the current database is not a stored one, waiting up to 10 seconds.
        final var colName  = panel.collectionOptions().get(
            panel.collectionCombo().getSelectionIndex());
        // dont refresh if same collection is selected
        if( lastCol.equals(colName) )
            return;
        
        panel.selectCollection(colName);
        panel.saveOwnState();
        if( onSelected == null )
            return;
        
        // refresh client
        onSelected.run();
        
    	panel.refreshReadOnly();
    }

    @Override
    public void widgetDefaultSelected( SelectionEvent e ) {}

}
