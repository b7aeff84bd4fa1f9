/*
 * Selection listener that, whenever its widget is selected, marks the import dialog's current
 * selection as checked.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeInImportListener extends SelectionAdapter {
    final ImportDialog panel;

    IncludeInImportListener(ImportDialog panel1) {
        this.panel = panel1;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        this.panel.setSelectedChecked(true);
    }
}
