/*
 * Waiting page for the browser sign-up or login. refresh moves to the next page once loggedIn and
 * activationDone are both true. Otherwise it starts the spinner and attaches callbacks to the
 * intro page's checkFuture. When that future succeeds, both flags are cleared and a LoginPollTask
 * runs 2.5 seconds later; when it fails, the wizard switches to signUpPage if this page is still
 * current. getNextPage maps the account license to one of the wizard's finish pages.
 */
package t3.eldanex.gui.activation;

import java.time.Clock;
import java.util.Timer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.license.NoLicense;
import t3.common.certificates.AccountLicense;
import t3.common.certificates.LicenseRefresher;
import t3.common.edition.FreeEdition;
import t3.eldanex.gui.wizard.ActivationWizard;
import app.utils.AppInfo;
import app.utils.FutureUtils;
import app.utils.gui.AnimatedImageCanvas;
import app.utils.gui.FormLayouts;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Login page that waits until the sign up or login in the browser has completed.
 */
public class LoginPage extends LicenseWizardPage
{
	/**
	 * refresh advances only when both flags are true, while canFlipToNextPage looks at loggedIn
	 * alone.
	 */
	public boolean loggedIn = false;
	public boolean activationDone = false;

	private boolean refreshPending = false;
	AnimatedImageCanvas spinner;
	final AccountManager accountManager;
	Link activationCodeLink;

	public LoginPage(String name)
	{
		super(name);
		this.accountManager = AccountManager.INSTANCE;

	}

	@Override
	void buildPage(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 15).margins(30, 30, 30, 30).build());
		container.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		Label heading = (Label) SwtUtils.createLinkOrLabel(container, false);
		heading.setText("Sign up or log in to your Acme Account");
		heading.setFont(this.getTitleFont());

		Label bodyText1 = (Label) SwtUtils.createLinkOrLabel(container, false);
		String sb = "Your default browser will launch to continue the product activation.\n" +
					"Please follow the steps on screen.";

		bodyText1.setText(sb);

		SwtUtils.createSeparator(container);

		Composite spinnerRow = new Composite(container, SWT.NONE);
		spinnerRow.setLayout(FormLayouts.createGridLayout(2));
		spinnerRow.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		spinner = SpinnerFactory.createLoadingButton(spinnerRow, SWT.NONE,
				SpinnerSize.Spinner16x16
		);
		// The spinner stays idle after building and animates only once refresh starts waiting on
		// the status check.
		spinner.setDisabledState();
		Label bodyText2 = (Label) SwtUtils.createLinkOrLabel(spinnerRow, false);
		String sb2 = "After successful login or registration, this window will automatically refresh.";

		bodyText2.setText(sb2);

		Composite container2 = new Composite(container, SWT.NONE);
		container2.setLayout(FormLayouts.createGridLayout(1));
		container2.setLayoutData(
				LayoutDataBuilder.create()
						.grab(false, true)
						.alignment(SWT.LEFT, SWT.BOTTOM).build());

		// No icon is passed. The click jumps straight to the wizard's activation code page and
		// bypasses getNextPage.
		activationCodeLink = createActionLink(container2, null,
				"Need to type an activation code?",
				() -> {
					ActivationWizard wizard = getActivationWizard();
					getContainer().showPage(wizard.activationCodePage);
				});
		activationCodeLink.setVisible(false);
	}

	@Override
	public void refresh()
	{
		if (loggedIn && activationDone)
		{
			// Registration successful
			refreshPending = false; // in case we have a pending poll, we can cancel
			// getNextPage returns whichever page field the wizard holds, and the null check guards
			// against a field that was never assigned.
			IWizardPage nextPage = getNextPage();
			if (nextPage != null)
				getContainer().showPage(nextPage);
		}
		else if (refreshPending) // a refresh is already pending, don't start another one
			refreshPending = false;
		else
		{
			spinner.startAnimation();
			ProductActivationPage2 top = getActivationWizard().activationIntroPage;

			// A successful check schedules the next poll. A failure is logged and then handled on
			// the display thread, so a user who has already moved to another page is not pulled
			// back to signUpPage.
			FutureUtils.addCallbackDirect(
					top.checkFuture,
					(Consumer<Void>) (v) -> scheduleRefresh(),
					(Consumer<Throwable>) (t) -> {
						Logger.error(t);
						// the status check failed, show the failure page

						SwtUtils.asyncExecOnDisplay(() -> {
							if (isCurrentPage())
								getContainer().showPage(getActivationWizard().signUpPage);
						});
					});
		}
	}

	// Clears the flags and polls again after a short delay
	private void scheduleRefresh()
	{
		loggedIn = false;
		activationDone = false;
		// Timer(true) runs on a daemon thread, so a pending poll does not keep the JVM alive; each
		// scheduled poll creates a new Timer.
		new Timer(true).schedule(new LoginPollTask(this), 2500L);
	}

	public void resetFlags()
	{
		loggedIn = false;
		activationDone = false;
	}

	/**
	 * True if the activated edition is not a trial and the account license is missing or free.
	 */
	private static boolean isTrialEligible(@Nonnull License installedEdition, @Nonnull License activatedEdition)
	{
		// getNextPage calls this with the current license first and the refresher's license
		// second. For example, a current license that is not trial-only, together with a NoLicense
		// from the refresher, returns true.
		return !installedEdition.isTrialOnly() && (activatedEdition instanceof NoLicense || activatedEdition instanceof FreeEdition);
	}

	private static boolean isExpired(@Nonnull License installedEdition, @Nonnull AccountLicense licenseFromHub)
	{
		// The remaining days are computed against the system default time zone. A value of -1
		// counts as expired, but 0 does not, and a trial-only current license is never treated as
		// expired.
		final int daysLeft = licenseFromHub.daysRemaining(Clock.systemDefaultZone());
		return (!installedEdition.isTrialOnly() && daysLeft < 0);
	}

	@Override
	public boolean canFlipToNextPage()
	{
		return loggedIn;
	}

	@Nonnull
	@Override
	public WizardStep getPageType()
	{
		return WizardStep.LoginPage;
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		return getActivationWizard().activationIntroPage;
	}

	@Override
	public IWizardPage getNextPage()
	{
		final ActivationWizard wizard = getActivationWizard();

		// Order matters here. Expiry is tested before trial status, so an expired account license
		// goes to licenseActivatedPage even if its status is trial. An active license with full
		// machine slots goes to licenseErrorPage, and any other account license falls through to
		// finishPage. A license that is not an AccountLicense goes to licenseActivatedPage when
		// isTrialEligible holds, otherwise to finishPage.
		if (activationDone) {
			// Picks the finish page based on the license of the account

			License license = LicenseRefresher.getInstance().getLicense();
			License activatedEdition = AppInfo.getCurrentLicense();

			if (license instanceof AccountLicense) {
				AccountLicense licenseFromHub = (AccountLicense) license;

				if (isExpired(activatedEdition, licenseFromHub)) {
					return wizard.licenseActivatedPage;
				} else if (licenseFromHub.getStatus().isTrial()) {
					// show a trial active page
					return wizard.trialPage;
				} else if (licenseFromHub.getStatus().isActive() && licenseFromHub.isMachineSlotsFull()) {
					return wizard.licenseErrorPage;
				}
			} else if (isTrialEligible(activatedEdition, license)) {
				return wizard.licenseActivatedPage;
			}
			return wizard.finishPage;
		} else {
			return wizard.signUpPage;
		}
	}
}
