package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.system.AppContext;
import app.system.SystemEnvironment;
import app.utils.AppInfo;
import t3.common.account.AccountManager;
import t3.eldanex.gui.wizard.ActivationWizard;
import t3.utils.gui.theming.ThemeSettings;

/**
 * A new user (empty home folder, no account, licence server unreachable) has no licence, and the
 * start-up check sends them to the activation wizard, which begins with the licence agreement.
 */
class LicenseManager2Test {

	@BeforeAll
	static void useEmptyHome() throws Exception {
		// A fresh temp folder holds no saved licence or account.
		final Path home = Files.createTempDirectory("license-home");
		AppContext.setEnvironment(new SystemEnvironment() {
			@Override
			public File getHomeDir() {
				return home.toFile();
			}
		});
	}

	@AfterAll
	static void restoreHome() {
		// This puts back the default environment, so later code doesn't keep the temp home.
		AppContext.initDefaults();
	}

	@Test
	void newUserIsUnlicensedAndStartsInTheActivationWizard() {
		final LicenseBundle bundle = new LicenseManager2().getLicenseBundle();
		assertTrue(bundle.getLicense().isNone());
		assertFalse(bundle.getLicense().getStatus().isActive());
		// The reload makes AppInfo read from the empty home rather than keep a licence loaded
		// before.
		AppInfo.reloadLicense();
		assertFalse(AppInfo.isLicensed());
		assertTrue(AppInfo.getLicense().isNone());
		assertFalse(AccountManager.INSTANCE.isAuthenticated());

		ThemeSettings.instance.applyTheme(Display.getDefault());
		final Shell shell = new Shell(Display.getDefault());
		try {
			final ActivationWizard wizard = new ActivationWizard();
			final WizardDialog dialog = new WizardDialog(shell, wizard);
			// create() builds the pages without opening the dialog, so the test never blocks in
			// its event loop.
			dialog.create();
			assertSame(wizard.eulaPage, dialog.getCurrentPage());
			assertFalse(wizard.canFinish());
		} finally {
			// Disposing the parent shell also disposes the dialog's shell.
			shell.dispose();
		}
	}
}
