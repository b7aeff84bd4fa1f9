/*
 * Per-dialog timer step that shows the shared cooldown counter on the resend link each second and,
 * once the counter reaches zero, clears the count from the label, re-enables the link and cancels
 * itself.
 */
package t3.common.importdialog;

import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

class CountdownTask extends TimerTask {

    final EmailVerificationDialog dialog;

    CountdownTask(EmailVerificationDialog emailVerificationDialog) {
        dialog = emailVerificationDialog;
    }

    @Override
    public void run() {
        // A TimerTask runs on the timer's own thread, and SWT widgets may only be touched from the
        // UI thread, so every widget change is handed over through SwtUtils.
        if (EmailVerificationDialog.secondsRemaining.get() > 0) {
            SwtUtils.syncExecIfAlive(dialog.resendLink, (Runnable) () -> dialog.updateResendLabel(EmailVerificationDialog.secondsRemaining.get()));
        } else {
            SwtUtils.syncExecIfAlive(dialog.resendLink, (Runnable) () -> {
                dialog.updateResendLabel(0);
                dialog.resendLink.setEnabled(true);
            });
            cancel();
        }
    }
}
