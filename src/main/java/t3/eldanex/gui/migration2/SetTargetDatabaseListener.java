/*
 * Menu action that asks for a database name and applies it as the target database of every
 * selected import unit.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.NameValidator;
import app.utils.mongoimport.ImportConfig;

class SetTargetDatabaseListener extends SelectionAdapter {
    final TableMenuListener owner;

    SetTargetDatabaseListener(TableMenuListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        InputDialog d = new InputDialog(owner.tab.getShell(), "Target Database",
                "Target Database:", null, value -> {
            List errors = NameValidator.validateDatabaseName(value);
            return errors.isEmpty() ? null : String.join("\n", errors);
        });
        // Cancel leaves the units untouched.
        if(d.open() != InputDialog.OK)
            return;
        for(ImportConfig unit : owner.tab.ctx.getSelectedUnits())
            unit.setTargetDatabase(d.getValue());
        // The viewer is refreshed to show the new targets.
        owner.tab.ctx.unitViewer.refresh();
    }
}
