/*
 * Selection listener that opens the event text with the platform's associated program; an event
 * with null text does nothing.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkLaunchListener extends SelectionAdapter {

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (null != e.text) {
            Program.launch(e.text);
        }
    }

}
