/*
 * Edits the target database name of an import configuration in a table cell. The editor starts
 * from the current name, with null shown as empty text, and a new name is stored only when the
 * name validator returns no errors.
 */
package t3.eldanex.gui.migration2;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.TableViewer;

import app.utils.NameValidator;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.mongoimport.ImportConfig;
import t3.utils.widgets.TextEditingSupport;

class DatabaseNameEditingSupport extends TextEditingSupport {

    final MigrationFromSqlTab context;
    final MigrationMainTab panel;

    DatabaseNameEditingSupport(MigrationMainTab panel, TableViewer viewer, MigrationFromSqlTab context) {
        super(viewer);
        this.panel = panel;
        this.context = context;
    }

    protected Object getValue(Object element) {
        return Strings.nullToEmpty(((ImportConfig) element).getTargetDatabase());
    }

    protected void setValue(Object element, Object value) {
        var name = (String) value;
        var errors = NameValidator.validateDatabaseName(name);
        if(errors.isEmpty()) {
            ((ImportConfig) element).setTargetDatabase(name);
            panel.ctx.unitViewer.refresh();
            panel.ctx.refreshTitle2();
            return ;
        }

        // On any error the configuration is left unchanged, and all the messages are shown one per
        // line in a single error dialog.
        MessageDialogs.showError(panel.ctx.getShell(), "Invalid Database Name", String.join("\n", errors));
    }

}
