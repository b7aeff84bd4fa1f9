/*
 * Result returned by OidcAuthenticator: tokens from the four-argument constructor, or an error
 * from the one-string constructor.
 */
package t3.common.net.oidc;

public class OidcTokenResult {
	private String idToken;
	private String accessToken;
	private String refreshToken;
	private int expiresIn;
	private String error;

	public OidcTokenResult(String idToken, String accessToken, String refreshToken, int expiresIn) {
		this.idToken = idToken;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresIn = expiresIn;
	}

	public OidcTokenResult(String error) {
		this.error = error;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public boolean hasError() {
		// True only for a non-null message, so an exception with a null message yields a result
		// with neither an error nor tokens.
		return error != null;
	}

	public String getError() {
		return error;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public String getIdToken() {
		return idToken;
	}
}
