package t3.utils.export.tree;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Stores the typed SQL table name into the panel's options.
 */
class NameTextListener implements ModifyListener {
    NameFieldHolder panel;

    NameTextListener(NameFieldHolder panel) {
        this.panel = panel;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // This runs on every edit, so an emptied field stores an empty table name.
        panel.options.tableName = panel.tableNameText.getText();
    }
}
