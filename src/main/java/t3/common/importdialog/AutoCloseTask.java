package t3.common.importdialog;

import static t3.common.certificates.VerificationStatus.VERIFIED;

import java.util.TimerTask;

import t3.common.certificates.UsageToken;
import t3.common.certificates.UsageTokenStore;
import t3.utils.widgets.SwtUtils;

/**
 * Polls the verification status while the dialog is open: once the email is verified the dialog
 * closes, otherwise the next check is scheduled.
 */
class AutoCloseTask extends TimerTask {

    final EmailVerificationDialog dialog;

    AutoCloseTask(EmailVerificationDialog emailVerificationDialog) {
        dialog = emailVerificationDialog;
    }

    @Override
    public void run() {
        // Refreshes the verification state before the stored token is read.
        EmailVerificationDialog.checkVerification();
        UsageToken token = UsageTokenStore.getInstance().loadToken();
        if (token != null && token.getEmailVerificationStatus() == VERIFIED) {
            // UI work goes through the resendLink widget's display. Closing ends the polling
            // because no new check is scheduled.
            SwtUtils.syncExecIfAlive(dialog.resendLink, (Runnable) () -> dialog.close());
        } else {
            // 5 * 1000L = 5000 ms until the next check, counted from the end of this one.
            SwtUtils.syncExecIfAlive(dialog.resendLink, (Runnable) () -> dialog.scheduleAutoClose(5 * 1000L));
        }
    }
}
