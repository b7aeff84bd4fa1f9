package t3.common.account;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import t3.common.auth.login.OAuthLoginFlow;
import t3.common.certificates.LicenseRefresher;
import t3.common.licensing.client.NotLoggedInException;

/**
 * The account the user is signed in with (one per application run). Signing in goes through the
 * browser login of the account service whose address {@link LicenseServerSettings} gives.
 */
public class AccountManager {

	public static final AccountManager INSTANCE = new AccountManager();

	/**
	 * Volatile so a session set on the login future's thread is seen by other threads. Null means
	 * signed out.
	 */
	private volatile AuthSession session;

	private AccountManager() {
	}

	/**
	 * Opens the browser login; the result completes with the account once the login service has
	 * answered, through the browser or through a code pasted into the receiver.
	 */
	public CompletableFuture<AccountDetails> startLogin(CodeReceiver receiver) throws Exception {
		LicenseServerSettings settings = LicenseServerSettings.INSTANCE;
		// A null identity provider selects the default login.
		CloudAuthConfig config = new CloudAuthConfig(settings.getAuthDomain(), settings.getAuthAudience(), settings.getAuthClientId(), null);
		OAuthLoginFlow flow = new OAuthLoginFlow(config, settings.getLoginCallbackUrl(), receiver);
		// The session is stored only once the login succeeds. A failed login leaves any earlier
		// session in place.
		CompletableFuture<AccountDetails> result = flow.getAuthFuture().thenApply(value -> {
			AuthSession newSession = (AuthSession) value;
			session = newSession;
			Logger.info("Signed in as {}", newSession.getAccountDetails());
			return newSession.getAccountDetails();
		});
		flow.startLogin();
		return result;
	}

	public boolean isAuthenticated() {
		return session != null;
	}

	/** The signed-in account, or null. */
	public AccountDetails getAccountDetails() {
		// Reading the field once means a logout between the check and the use cannot cause a null
		// dereference.
		AuthSession current = session;
		return current == null ? null : current.getAccountDetails();
	}

	/** The e-mail address of the signed-in account, or null. */
	public String getCurrentUserEmail() {
		AccountDetails details = getAccountDetails();
		return details == null ? null : details.getEmail();
	}

	public String getAccessToken() throws NotLoggedInException, IOException {
		AuthSession current = session;
		if (current == null) {
			throw new NotLoggedInException();
		}
		return current.getAccessGrant().getAccessToken();
	}

	/** Forgets the account and the account license that came with it. */
	public void logUserOut() {
		// The session is cleared before the license is removed.
		session = null;
		LicenseRefresher.getInstance().removeLicense();
	}
}
