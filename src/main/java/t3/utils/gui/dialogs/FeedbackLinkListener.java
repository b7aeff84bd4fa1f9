/*
 * When the link is selected, opens a fixed feedback web address with the platform's default
 * program through Program.launch. The stored owner dialog and the event are not read.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class FeedbackLinkListener extends SelectionAdapter {

    final FieldValueDialog owner;

    FeedbackLinkListener(FieldValueDialog owner) {
        super();
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        Program.launch("https://vendor.example/feedback/");
    }
}
