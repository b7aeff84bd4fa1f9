package t3.eldanex.gui.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.wizard.IWizardPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import accountstandin.AccountStandIn;
import app.utils.AppInfo;
import eldanex.mongodb.app.LaunchedApp;
import t3.common.account.AccountManager;
import t3.common.certificates.LicenseRefresher;
import t3.eldanex.gui.wizard.ActivationWizard;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.gui.wizard.SettingsStore;

/**
 * The activation wizard of a new (unlicensed) user against the sign-in and licence stand-ins of
 * stubs/account-server: EULA, Product activation, Login; the sign-in URL the program opens (through
 * the desktop's https handler, here stubs/account-server/browser's URL recorder) is followed as a
 * browser would.
 */
class ActivationSignInTest {
	static final Path OPENED_URL = Path.of("target/sign-in-url");
	static AccountStandIn standIn;

	@BeforeAll
	static void start() throws Throwable {
		// the desktop's browser, as the README's run sets it (before GTK reads it)
		LaunchedApp.useUrlRecorderAsBrowser();
		standIn = AccountStandIn.start(0, 0, Files.createTempDirectory("account-stand-in"));
		String signIn = "127.0.0.1:" + standIn.signIn.getAddress().getPort();
		String licence = "https://127.0.0.1:" + standIn.licence.getAddress().getPort();
		System.setProperty("javax.net.ssl.trustStore", standIn.trustStore.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("app.account.auth_domain", signIn);
		System.setProperty("app.account.license_portal_api_url", licence);
		System.setProperty("app.account.login_callback_url", licence + "/login-callback");
		System.setProperty("app.account.auth_audience", licence + "/api");
		LaunchedApp.start();
	}

	@BeforeEach
	void newUser() {
		// signed out, no licence
		AccountManager.INSTANCE.logUserOut();
		LaunchedApp.stop();
	}

	@Test
	void activationOfAnAccountWithoutLicenceEndsOnTheNoLicensePage() throws Exception {
		ActivationWizard wizard = new ActivationWizard();
		DialogHelper dialog = openAtLogin(wizard);
		CompletableFuture<HttpResponse<String>> callback = follow(Files.readString(OPENED_URL).trim());

		LaunchedApp.waitFor(() -> dialog.getCurrentPage() == wizard.licenseActivatedPage, 60);
		assertTrue(callback.get().body().contains("new.user@example.com"), callback.get().body());
		assertEquals("new.user@example.com", AccountManager.INSTANCE.getCurrentUserEmail());
		assertTrue(LicenseRefresher.getInstance().getLicense().isNone());
		// no licence from the service: only the program's own free edition of a signed-in account
		assertTrue(AppInfo.getLicense().isFree());
		dialog.getShell().dispose();
	}

	@Test
	void aFailedSignInEndsOnTheFailurePage() throws Exception {
		ActivationWizard wizard = new ActivationWizard();
		DialogHelper dialog = openAtLogin(wizard);
		// a code challenge the program's verifier does not match: the token exchange is refused
		follow(Files.readString(OPENED_URL).trim().replaceFirst("code_challenge=[^&]+", "code_challenge=other"));

		LaunchedApp.waitFor(() -> dialog.getCurrentPage() == wizard.signUpPage, 60);
		dialog.getShell().dispose();
	}

	/** Opens the wizard as the launcher does and goes EULA, Product activation, Login: the program opens its sign-in URL. */
	static DialogHelper openAtLogin(ActivationWizard wizard) throws Exception {
		Files.deleteIfExists(OPENED_URL);
		DialogHelper dialog = new DialogHelper(LaunchedApp.shell, wizard, SettingsStore.NONE, false, false, false);
		dialog.setBlockOnOpen(false);
		dialog.open();
		LaunchedApp.press(LaunchedApp.button(dialog.getShell(), "I agree"));
		LaunchedApp.press(LaunchedApp.button(dialog.getShell(), "Next >"));
		LaunchedApp.press(LaunchedApp.button(dialog.getShell(), "Next >"));
		IWizardPage login = wizard.loginPage;
		assertEquals(login, dialog.getCurrentPage());
		LaunchedApp.waitFor(() -> OPENED_URL.toFile().length() > 0, 30);
		return dialog;
	}

	/** The browser: follows the sign-in URL and its redirects (to the program's callback) off the UI thread. */
	static CompletableFuture<HttpResponse<String>> follow(String url) {
		HttpClient browser = HttpClient.newBuilder().sslContext(standIn.sslContext).followRedirects(HttpClient.Redirect.ALWAYS).build();
		return browser.sendAsync(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
	}
}
