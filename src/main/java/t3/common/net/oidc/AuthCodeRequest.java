/*
 * Mutable carrier for the values the authorization-code exchange needs: OidcFlow.authorize fills
 * it through the setters after the browser redirect and passes it to exchangeCode, which reads the
 * values back into the token request form. Nothing is validated, so any field left unset stays
 * null.
 */
package t3.common.net.oidc;

public class AuthCodeRequest {
	private String clientId;
	private String redirectUri;
	private String code;
	private String codeVerifier;
	private String tokenEndpoint;
	private String scope;

	public String getClientId() {
		return clientId;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public String getCode() {
		return code;
	}

	public String getCodeVerifier() {
		return codeVerifier;
	}

	public String getTokenEndpoint() {
		return tokenEndpoint;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setTokenEndpoint(String tokenEndpoint) {
		this.tokenEndpoint = tokenEndpoint;
	}

	public void setCodeVerifier(String codeVerifier) {
		this.codeVerifier = codeVerifier;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
