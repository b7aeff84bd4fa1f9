/*
 * Opens the preferences help link from DocLinks with the platform's default program each time the
 * attached control is selected.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocLinks;

class ProgramLaunchListener extends SelectionAdapter {
    @Override
    public void widgetSelected(final SelectionEvent e) {
        Program.launch(DocLinks.PREFERENCES_HELP.asString());
    }
}
