/*
 * Loads users for the database chosen in a UserPickerDialog's combo by reading the selected item's
 * text.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DatabaseListSelectionListener extends SelectionAdapter {

    final UserPickerDialog chooser;

    DatabaseListSelectionListener(UserPickerDialog chooser) {
        this.chooser = chooser;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = chooser.databaseCombo.getSelectionIndex();
        // With nothing selected the index is -1, which getItem would reject.
        if (index < 0) return;
        String database = chooser.databaseCombo.getItem(index);
        chooser.loadUsers(database);
    }
}
