package t3.common.account;

/**
 * Where and as which client the browser login is made.
 */
public class CloudAuthConfig {

	private final String domain;
	private final String audience;
	private final String clientId;
	private final String identityProvider;

	/**
	 * @param identityProvider the single sign-on provider to use, or null for the default login
	 */
	public CloudAuthConfig(String domain, String audience, String clientId, String identityProvider) {
		// No value is checked; AccountManager passes null as identityProvider to get the default
		// login.
		this.domain = domain;
		this.audience = audience;
		this.clientId = clientId;
		this.identityProvider = identityProvider;
	}

	public String getDomain() {
		return domain;
	}

	public String getAudience() {
		return audience;
	}

	public String getClientId() {
		return clientId;
	}

	public String getIdentityProvider() {
		return identityProvider;
	}
}
