/*
 * Turns a MongoDB driver OIDC callback context into an OidcTokenResult, trying a refresh grant
 * first and falling back to the browser-based authorization flow. No failure propagates: failed
 * token sets and thrown exceptions both become the error form of OidcTokenResult.
 */
package t3.common.net.oidc;

import com.mongodb.MongoCredential.OidcCallbackContext;

import org.pmw.tinylog.Logger;

import t3.common.auth.token.TokenSet;

public class OidcAuthenticator {

	private final OidcFlow flow;

	public OidcAuthenticator() {
		this.flow = new OidcFlow();
	}

	public OidcAuthenticator(OidcFlow flow) {
		this.flow = flow;
	}

	public OidcTokenResult authenticate(OidcCallbackContext context) {
		try {
			// Try the refresh token first, fall back to the full authorization flow
			String tokenToRefresh = context.getRefreshToken();
			if (tokenToRefresh != null) {
				TokenSet refreshTokenSet = flow.refresh(tokenToRefresh, context);
				// Here a TokenSet that has an id counts as failed: its id is logged and the full
				// authorization flow runs instead.
				if (!refreshTokenSet.hasId()) {
					return new OidcTokenResult(
							refreshTokenSet.getIdToken(),
							refreshTokenSet.getAccessToken(),
							refreshTokenSet.getRefreshToken(),
							refreshTokenSet.getExpiresIn());
				}
				Logger.error("Refresh token process finished with error: " + refreshTokenSet.getId());
			}

			TokenSet tokenSet = flow.authorize(context);
			if (tokenSet.hasId()) {
				return new OidcTokenResult(tokenSet.getId());
			}

			return new OidcTokenResult(
					tokenSet.getIdToken(),
					tokenSet.getAccessToken(),
					tokenSet.getRefreshToken(),
					tokenSet.getExpiresIn());

		} catch (Exception e) {
			Logger.error(e);
			return new OidcTokenResult(e.getMessage());
		} finally {
			// Always runs, so the port lock is released even after a refresh-only result.
			flow.release();
		}
	}
}
