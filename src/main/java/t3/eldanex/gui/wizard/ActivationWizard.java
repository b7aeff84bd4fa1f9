/*
 * Creates the activation wizard's pages and decides when Finish is allowed, using a LicenseStatus
 * snapshot taken when the wizard is constructed. The public page fields stay null until addPages
 * assigns them. The page classes navigate by reading these fields directly; the login page, for
 * example, chooses among the five pages made in initFinishPages. Finishing records acceptance of
 * the current EULA, and the custom area adds an exit button that asks for confirmation before
 * ending the process.
 */
package t3.eldanex.gui.wizard;

import java.nio.file.Path;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.common.account.CodeReceiver;
import t3.common.license.LicenseManager2;
import t3.common.importdialog.ImportLicenseDialog;
import t3.eldanex.gui.activation.ActivationCodePage;
import t3.eldanex.gui.activation.ActivationFailurePage;
import t3.eldanex.gui.activation.ActivationSuccessPage;
import t3.eldanex.gui.activation.ActivationWarningPage;
import t3.eldanex.gui.activation.EulaPage;
import t3.eldanex.gui.activation.FinishPage;
import t3.eldanex.gui.activation.LoginPage;
import t3.eldanex.gui.activation.NoLicensePage;
import t3.eldanex.gui.activation.ProductActivationPage;
import t3.eldanex.gui.activation.ProductActivationPage2;
import t3.eldanex.gui.activation.WizardStep;
import app.utils.AppInfo;
import app.utils.AppPaths;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.eula.EulaContent;
import t3.utils.gui.eula.Fingerprint;
import t3.utils.gui.wizard.WizardBase;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ActivationWizard extends WizardBase
{
	/**
	 * This is evaluated once, at construction, so a EULA acceptance or license change made later
	 * is not seen by addPages or canFinish.
	 */
	private final LicenseStatus licenseStatus = new LicenseStatus();
	private final LicenseManager2 licenseGuard = new LicenseManager2();

	// Pages
	public EulaPage eulaPage;
	public ProductActivationPage2 activationIntroPage;
	public ProductActivationPage productActivationPage;
	public ActivationCodePage activationCodePage;
	public LoginPage loginPage;


	public ActivationWarningPage trialPage;
	public FinishPage finishPage;
	public ActivationFailurePage signUpPage;
	public ActivationSuccessPage licenseErrorPage;
	public NoLicensePage licenseActivatedPage;

	/**
	 * Stays null until resetLoginState is called, so getLoginState returns null before then.
	 */
	private CodeReceiver loginState;

	private Button exitButton;

	@Override
	public String getWindowTitle() {
		return "Acme Workbench: Let's get started!";
	}

	@Override
	public void addPages()
	{
		getShell().addListener(SWT.Traverse, event -> {
			if (event.detail == 2) {     // 2 == SWT.TRAVERSE_ESCAPE
				// prevent ESCAPE to exit the wizard
				event.doit = false;
			}
		});


		EulaPage eula = null;

		if (!licenseStatus.licensed)
		{
			eula = new EulaPage(WizardStep.Eula.getText());
			addBasePage(eula);
		}

		// There are three cases. If the EULA is accepted and an edition is installed, an error is
		// logged but every page is still built. If an edition is installed without EULA
		// acceptance, the wizard holds only the EULA page and eulaPage remains null. With no
		// installation, all pages below are added, preceded by the EULA page when it has not been
		// accepted.
		if (licenseStatus.licensed && licenseStatus.hasInstallation) {
			Logger.error("Post install wizard opened by mistake.");
		} else if (licenseStatus.hasInstallation) {
			return;
		}

		eulaPage = eula;

		activationIntroPage = new ProductActivationPage2(WizardStep.ProductActivation.getText());
		addBasePage(activationIntroPage);

		productActivationPage = new ProductActivationPage(WizardStep.ProductActivation.getText());
		addBasePage(productActivationPage);

		loginPage = new LoginPage(WizardStep.LoginPage.getText());
		addBasePage(loginPage);

		activationCodePage = new ActivationCodePage(WizardStep.LoginPage.getText());
		addBasePage(activationCodePage);

		initFinishPages();
	}

	private void initFinishPages() {
		// All five finish pages share the Finish step name, so callers tell them apart by field
		// rather than by name.
		licenseActivatedPage = new NoLicensePage(WizardStep.Finish.getText());
		addBasePage(licenseActivatedPage);

		signUpPage = new ActivationFailurePage(WizardStep.Finish.getText());
		addBasePage(signUpPage);

		trialPage = new ActivationWarningPage(WizardStep.Finish.getText());
		addBasePage(trialPage);

		finishPage = new FinishPage(WizardStep.Finish.getText());
		addBasePage(finishPage);

		licenseErrorPage = new ActivationSuccessPage(WizardStep.Finish.getText());
		addBasePage(licenseErrorPage);
	}

	/**
	 * Return true only if we are in the correct page taking into account the state of the current license and eula status.
	 * If called when there is no associated container then it defaults to true.<br>
	 * <p>
	 * A finish button should be enabled when either:<br/>
	 * <ol>
	 * <li>An edition is installed, the EULA has not been accepted yet and the current EULA page allows finishing.</li>
	 * <li>The user is on one of the finish pages shown after the login page.</li>
	 * </ol>
	 *
	 * @return True if the user is in the correct page to finish, false otherwise.
	 */
	@Override
	public boolean canFinish()
	{
		if (getContainer() != null)
		{
			IWizardPage currentPage = getContainer().getCurrentPage();
			// only the EULA page decides while the EULA is still pending
			if (licenseStatus.hasInstallation && !licenseStatus.licensed) {
				return currentPage instanceof EulaPage && ((EulaPage) currentPage).canAdvance();
			} else {
				// && binds tighter than ||, so signUpPage allows finishing only when
				// AppInfo.isRestricted() is true. The other three pages listed here always allow
				// it, and licenseActivatedPage never does.
				return Objects.equals(finishPage, currentPage)
				       || Objects.equals(trialPage, currentPage)
				       || Objects.equals(licenseErrorPage, currentPage)
				       || Objects.equals(signUpPage, currentPage) && AppInfo.isRestricted();
			}
		}
		// Cannot determine current page, so available is optimistic
		return true;
	}

	@Override
	public boolean performFinish()
	{
		// performFinish always returns true, so the wizard closes even when the EULA fingerprint
		// is unrecognized and nothing was saved.
		acceptEula();
		return true;
	}

	private void acceptEula()
	{
		final EulaContent eula = EulaContent.getInstance();
		Fingerprint fp = eula.getFingerprint();

		// Acceptance is recorded and the properties are written only for a fingerprint that has a
		// value; otherwise only an error is logged.
		if (fp.hasValue())
		{
			// eula has a valid fingerprint
			AppProperties.getInstance().acceptEula(fp);
			AppProperties.getInstance().saveProperties();
		}
		else
			Logger.error("Unrecognized EULA version: [" + fp + "]");
	}

	public LicenseManager2 getLicenseGuard()
	{
		return licenseGuard;
	}

	public void resetLoginState()
	{
		this.loginState = new CodeReceiver();
		this.loginPage.resetFlags();
	}

	public CodeReceiver getLoginState()
	{
		return loginState;
	}

	public boolean importLicense()
	{
		// With a stored license present, an error is shown and false is returned without opening
		// the import dialog. Otherwise the result is true only when the dialog closes with OK, and
		// the license is reloaded first so AppInfo reflects the import.
		if (licenseGuard.hasStoredLicense())
		{
			MessageDialogs.showError(getShell(),
					"Cannot Import a New License",
					"Cannot import a new license! " +
							"This setting is managed by your organization administrator. " +
							"Please contact your administrator if your license has expired.");
		}
		else
		{
			ImportLicenseDialog dialog = new ImportLicenseDialog(getShell());
			if (dialog.open() == Window.OK)
			{
				AppInfo.reloadLicense();
				return true;
			}
		}
		return false;
	}

	public void clearCachedLicense()
	{
		Path appDir = AppPaths.getAppDir();
		// The directory is deleted only while property loading is in progress and the app
		// directory path is known; deleteQuietly does not throw when deletion fails.
		if (!AppProperties.getInstance().isLoadingInProgress())
		{
			return;
		}
		if (appDir == null)
		{
			return;
		}

		FileUtils.deleteQuietly(appDir.toFile());
	}

	@Override
	public void createCustomArea(Composite parent) {
		Composite container = parent;
		// This replaces the parent's layout with a platform-spaced grid before the exit button is
		// added.
		container.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		exitButton = new Button(container, SWT.PUSH);
		exitButton.setText("Exit Acme Workbench");
		exitButton.setLayoutData(LayoutDataBuilder.create().build());
		exitButton.addSelectionListener(new ExitListener(this));
	}

	public boolean confirmExit() {
		String title = "Leave product activation";
		String message = "Closing this window will abort the product activation process and close the application. Do you want to leave anyway?";
		// Returns true only when the user picks the OK-labelled button; ExitListener ends the
		// process in that case.
		return MessageDialogs.confirmWithLabel(getShell(),
				title,
				message,
				IDialogConstants.OK_LABEL);
	}
}
