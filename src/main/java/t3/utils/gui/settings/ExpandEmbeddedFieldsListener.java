/*
 * Each selection shows an explanatory dialog about changing the default Table View behaviour; the
 * dialog itself changes no setting.
 */
package t3.utils.gui.settings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;

class ExpandEmbeddedFieldsListener extends SelectionAdapter {
    final Composite composite;
    final CollectionViewPreferencePage owner;

    ExpandEmbeddedFieldsListener(CollectionViewPreferencePage owner, Composite composite) {
        this.owner = owner;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        // The dialog goes through showRememberedMessage, keyed by the given preference string, and
        // offers a single OK button. The text says that existing per-collection view
        // configurations are kept, and that "Restore Default View" applies the new defaults to a
        // single collection.
        MessageDialogs.showRememberedMessage(composite.getShell(), "Expand embedded fields", "You're changing how the Table View should behave by default.\n\nFor collections that you have already opened, " + AppInfo.getName() + " remembers individual view configurations, which will not be affected by this change.\n\nIf you wish to apply the global defaults to a specific collection, you can do so by opening a Table View for this collection, right-clicking on the data and selecting 'Restore Default View'.", 2, "PropertiesDialog_expand_embedded_fields_explain", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
    }
}
