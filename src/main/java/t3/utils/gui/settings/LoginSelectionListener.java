/*
 * Starts an account login when its widget is selected and switches the owner's panels once that
 * login completes. The CodeReceiver given at construction goes to the account manager's
 * startLogin. The returned stage decides what happens next: a failure is logged as a warning, and
 * success swaps the login panels for the account panel. An exception thrown while starting is
 * logged as an error and leaves the panels as they were.
 */
package t3.utils.gui.settings;

import java.util.concurrent.CompletionStage;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.pmw.tinylog.Logger;

import t3.common.account.CodeReceiver;
import t3.utils.gui.licensing.LicenseRegistry;
import t3.utils.widgets.SwtUtils;

class LoginSelectionListener extends SelectionAdapter {
    final CodeReceiver loginConfig;
    final ActionHost owner;

    LoginSelectionListener(ActionHost owner, CodeReceiver loginConfig) {
        this.owner = owner;
        this.loginConfig = loginConfig;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            CompletionStage<?> loginFuture = LicenseRegistry.getAccountManager().startLogin(loginConfig);

            loginFuture.whenComplete((r, erro) -> {
                if (erro != null) {
                    Logger.warn(erro);
                } else {
                    // The completion callback may run off the UI thread, so widget changes are
                    // posted through asyncExecIfAlive on owner.content. Each panel pairs
                    // setVisible with its GridData exclude flag, so a hidden panel also gives up
                    // its layout space. layout(true, true) then recomputes the whole tree before
                    // the account is reloaded.
                    SwtUtils.asyncExecIfAlive(owner.content, () -> {
                        ((GridData)owner.loginCodeLink.getLayoutData()).exclude = true;
                        owner.loginCodeLink.setVisible(false);
                        owner.loginPanel.setVisible(false);
                        ((GridData)owner.loginPanel.getLayoutData()).exclude = true;
                        owner.checkingPanel.setVisible(false);
                        ((GridData)owner.checkingPanel.getLayoutData()).exclude = true;
                        owner.accountPanel.setVisible(true);
                        ((GridData)owner.accountPanel.getLayoutData()).exclude = false;
                        owner.content.layout(true, true);
                        owner.reloadAccount();
                    });
                }
            });

            ((GridData)owner.loginCodeLink.getLayoutData()).exclude = false;
            // The link is revealed right after the login starts and stays visible until the
            // success callback hides it again.
            owner.loginCodeLink.setVisible(true);
            owner.content.layout(true, true);

        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
