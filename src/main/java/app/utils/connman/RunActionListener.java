/*
 * Button handler that runs importFromFile on the ImportDialog it was built with, once per
 * selection.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {

    final ImportDialog action;
    RunActionListener(ImportDialog action) {

        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        action.importFromFile();
    }
}
