/*
 * Each selection opens the keyboard-shortcuts documentation link with the system's default handler
 * through Program.launch.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocLinks;

class OpenLinkListener extends SelectionAdapter {
    final ActionHost owner;

    OpenLinkListener(ActionHost owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(DocLinks.keyboardShortcuts.asString());
    }
}
