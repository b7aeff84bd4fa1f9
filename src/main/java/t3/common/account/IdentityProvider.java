package t3.common.account;

/**
 * The single sign-on identity provider an organisation's domain logs in with.
 */
public class IdentityProvider {

	private final String idpId;
	private final String clientId;

	/**
	 * Both values are kept as given; neither is checked.
	 */
	public IdentityProvider(String idpId, String clientId) {
		this.idpId = idpId;
		this.clientId = clientId;
	}

	public String getIdpId() {
		return idpId;
	}

	public String getClientId() {
		return clientId;
	}
}
