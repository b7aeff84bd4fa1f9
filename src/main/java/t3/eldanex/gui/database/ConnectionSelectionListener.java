/*
 * Handles a pick in the connection combo. It remembers the current connection, database and object
 * name, then switches the panel to the chosen open connection. It resets the database to the first
 * option and refreshes the dependent combos. On a MongoException the remembered values are
 * restored. State is saved and the handler run unless the connection is unchanged or the
 * no-databases branch returns early.
 */
package t3.eldanex.gui.database;

import com.mongodb.MongoException;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * An open connection is selected
 */
class ConnectionSelectionListener implements SelectionListener
{
    final DatabaseInfoPanel panel;
    final Runnable onSelected;
        
    ConnectionSelectionListener( DatabaseInfoPanel panel, Runnable onSelected )
    {
        this.panel = panel;        
        this.onSelected = onSelected;
    }
    
    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // These values are captured before selectOpenConnection changes the panel, so
        // restoreSelection can roll back to them.
        final var old = panel.getConnection();
        final var db = panel.getCollectionName();
        final var col = panel.getObjectName();
        try
        {
            panel.selectOpenConnection();
            // A missing previous connection counts as a change.
            if( old != null && old.equals(panel.getConnection()) )
                return;
            
            
            List<String> databases = panel.databaseOptions();
            if( databases.isEmpty() )
            {
                // new connection does not have any databases to use. show message
                MessageDialogs.showWarning(panel.getShell(), 
                    "No Databases Found",
                    "Selected connection : " + panel.getConnection()
                        .getInfo()
                        .getName()+" has no available databases to use. Rolling back to previous connection");
                panel.restoreSelection(old, db, col);
                panel.layout();
                return;
            }
            // The first option is a stored database if any exist; otherwise it is the first name
            // from the connection's name mapping.
            panel.setCollectionName(databases.get(0));
            panel.refreshDatabaseCombo();
            panel.refreshCollectionCombo();
            panel.refreshReadOnly();
            panel.layout();
        }
        catch( final MongoException ex )
        {
            org.pmw.tinylog.Logger.warn(ex);
            MessageDialogs.showError(panel.getShell(), 
                "Failed to change Connection", ex);
            panel.restoreSelection(old, db, col);            
        }
        
        panel.saveOwnState();
        
        if( onSelected == null )
            return;
        
	  // inform client
	  onSelected.run();
    }

    @Override
    public void widgetDefaultSelected( SelectionEvent e ) {}
}
