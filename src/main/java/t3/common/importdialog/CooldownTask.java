/*
 * Once-a-second timer step that counts down the shared resend cooldown and, at zero, cancels and
 * unregisters itself so a later resend can schedule a fresh one.
 */
package t3.common.importdialog;

import java.util.TimerTask;

class CooldownTask extends TimerTask {

    @Override
    public void run() {
        if (0 >= EmailVerificationDialog.secondsRemaining.decrementAndGet()) {
            cancel();
            EmailVerificationDialog.cooldownTask = null;
        }
    }
}
