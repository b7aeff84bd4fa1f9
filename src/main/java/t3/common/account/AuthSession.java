package t3.common.account;

/**
 * A completed login: who signed in and the tokens granted for it.
 */
public class AuthSession {

	private final AccountDetails accountDetails;
	private final AccessGrant accessGrant;

	/**
	 * Both values are kept as given and returned unchanged by the getters.
	 */
	public AuthSession(AccountDetails accountDetails, AccessGrant accessGrant) {
		this.accountDetails = accountDetails;
		this.accessGrant = accessGrant;
	}

	public AccountDetails getAccountDetails() {
		return accountDetails;
	}

	public AccessGrant getAccessGrant() {
		return accessGrant;
	}
}
