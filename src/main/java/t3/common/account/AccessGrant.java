package t3.common.account;

import java.time.Instant;

/**
 * The tokens the login service granted.
 */
public class AccessGrant {

	private final String accessToken;
	private final String refreshToken;
	private final Instant expiresAt;

	/**
	 * All three values are kept as given; none is checked for null.
	 */
	public AccessGrant(String accessToken, String refreshToken, Instant expiresAt) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresAt = expiresAt;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public Instant getExpiresAt() {
		return expiresAt;
	}
}
