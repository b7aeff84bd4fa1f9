/*
 * A timer task that starts the account sign-in for the wizard's current login state while the
 * login page is showing, then handles the outcome on the display thread. Success stops the
 * spinner, marks the page logged in and activated, installs and reloads the license, refreshes the
 * main window, and advances if allowed. A failed sign-in stops the spinner, marks the page logged
 * in and shows the next page. A completion from a login state that has since been replaced is
 * ignored.
 */
package t3.eldanex.gui.activation;

import java.util.TimerTask;

import org.eclipse.jface.wizard.IWizardPage;
import org.pmw.tinylog.Logger;

import t3.common.certificates.LicenseRefresher;
import t3.common.account.CodeReceiver;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.SwtUtils;

class LoginPollTask extends TimerTask
{
    final LoginPage wizard;

    LoginPollTask(LoginPage wizard)
    {
        this.wizard = wizard;
    }

    @Override
    public void run()
    {
        // Runs that fire while another page is shown do nothing, so no sign-in starts from
        // elsewhere.
        if(!wizard.isCurrentPage())
        {
            return;
        }

        TelemetryLogger.INSTANCE.logInAppRegistrationBrowserLaunch();
        // Captured once so the completion can detect whether the wizard has swapped in a new login
        // state in the meantime.
        final CodeReceiver receiver = wizard.getActivationWizard().getLoginState();

        //make sure the link is visible to the user at this point
        SwtUtils.syncExecIfAlive(wizard.activationCodeLink, () -> wizard.activationCodeLink.setVisible(true));

        try
        {
            wizard.accountManager.startLogin(receiver).whenComplete((result, throwable) ->
            {
                // compare the receiver to make sure we are still in the same flow
                if(!receiver.equals(wizard.getActivationWizard().getLoginState()))
                {
                    return;
                }

                if(throwable != null)
                {
                    Logger.warn(throwable);
                    // A failed sign-in ends the wait as a failed start does: logged in, so Next
                    // leads to the failure page, which is shown at once.
                    SwtUtils.syncExecOnDisplay(() ->
                    {
                        wizard.spinner.stop();
                        wizard.loggedIn = true;
                        if(wizard.isCurrentPage())
                        {
                            wizard.getContainer().showPage(wizard.getNextPage());
                        }
                    });
                }
                else
                {
                    SwtUtils.syncExecOnDisplay(() ->
                    {
                        wizard.spinner.stop();
                        wizard.loggedIn = true;
                        wizard.activationDone = true;
                        LicenseRefresher.getInstance().installLicense();
                        AppInfo.reloadLicense();
                        AppWindow.getInstance().reloadAppWindow();

                        // Advances only if the login page is still shown and its own
                        // canFlipToNextPage allows it.
                        if(wizard.isCurrentPage() && wizard.canFlipToNextPage())
                        {
                            IWizardPage nextPage = wizard.getNextPage();
                            if(nextPage != null)
                            {
                                wizard.getContainer().showPage(nextPage);
                            }
                        }
                    });
                }
            });
        }
        catch(Exception e)
        {
            // Catches only exceptions thrown while starting the sign-in; failures of the returned
            // future go to the callback above. The page is still marked logged in, as in the
            // failure path.
            wizard.loggedIn = true;
            Logger.error(e);
        }
    }
}
