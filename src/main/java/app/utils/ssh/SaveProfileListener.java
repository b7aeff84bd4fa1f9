package app.utils.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Save SSH Profile" button of the SSH panel.
 */
class SaveProfileListener extends SelectionAdapter {
    final SshProfilePanel owner;

    SaveProfileListener(SshProfilePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.saveProfile();
    }
}
