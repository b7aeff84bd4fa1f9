/*
 * Handles a pick in the database combo. It turns the shown label back into a database key and
 * ignores a repeat of the current database. Otherwise it sets the database and refreshes both
 * combos and the read-only state. Any exception is logged and shown, and the prior database and
 * object name are restored. State is then saved and the handler run.
 */
package t3.eldanex.gui.database;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * database selection handler
 */
class DatabaseSelectionListener implements SelectionListener
{
    final DatabaseInfoPanel panel;
    final Runnable onSelected;

    DatabaseSelectionListener( DatabaseInfoPanel panel, Runnable handler )
    {
        this.panel = panel;
        onSelected = handler;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        final var db = panel.getCollectionName();
        final var col = panel.getObjectName();
        try
        {
            final var index = panel.databaseCombo().getSelectionIndex();
            // Combo items may be labels from databaseLabels; the inverse map turns a label back
            // into its key, and unlabelled items stay as they are.
            var option = panel.databaseCombo().getItem(index);
            
            // if same database is selected - return
            option = (String) panel.databaseLabels.inverse().getOrDefault(option, option);
            if( db.equals(option) )
                return;
            // not a stored database: take the option at the selected index
            if( !panel.selectedDatabases().contains(option) )
                option = panel.databaseOptions().get(index);
            
            panel.setCollectionName(option);
            panel.refreshDatabaseCombo();
            panel.refreshCollectionCombo();
            panel.refreshReadOnly();
        }
        catch( final Exception ex )
        {
            org.pmw.tinylog.Logger.warn(ex);
            MessageDialogs.showError(panel.getShell(), 
                "Failed to change Database", ex);
            // A null connection leaves the current connection untouched in restoreSelection.
            panel.restoreSelection(null, db, col);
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
