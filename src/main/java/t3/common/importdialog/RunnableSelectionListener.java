/*
 * Adapts a plain Runnable to an SWT selection listener, so that each link in the email
 * verification dialog runs its own action on every click.
 */
package t3.common.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

    final Runnable action;
    final EmailVerificationDialog dialog;

    RunnableSelectionListener(EmailVerificationDialog emailVerificationDialog, Runnable r) {
        dialog = emailVerificationDialog;
        action = r;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
