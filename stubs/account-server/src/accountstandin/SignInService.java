// Stand-in for the sign-in service (OAuth 2 authorization code flow with PKCE), as the program's
// AccountManager.startLogin / OAuthLoginFlow / TokenExchanger use it. It has no login form: /authorize
// signs in its one account at once and sends the browser back to redirect_uri with a code;
// /oauth/token trades the code (checking client, redirect_uri and the S256 code verifier) for tokens;
// /userinfo (Bearer) answers the account.
package accountstandin;

import static accountstandin.AccountStandIn.params;
import static accountstandin.AccountStandIn.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class SignInService {
	static final String EMAIL = "new.user@example.com";
	static final String NICKNAME = "new.user";
	static final String NAME = "New User";

	private record Grant(String clientId, String redirectUri, String challenge) {
	}

	private final Map<String, Grant> codes = new ConcurrentHashMap<>();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

	void register(HttpsServer server) {
		server.createContext("/authorize", this::authorize);
		server.createContext("/oauth/token", this::token);
		server.createContext("/userinfo", this::userInfo);
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		String redirectUri = params.get("redirect_uri");
		if (redirectUri == null || !"code".equals(params.get("response_type")) || !"S256".equals(params.get("code_challenge_method"))) {
			send(exchange, 400, "text/plain", "redirect_uri, response_type=code and an S256 code_challenge are required");
			return;
		}
		String code = UUID.randomUUID().toString();
		codes.put(code, new Grant(params.get("client_id"), redirectUri, params.get("code_challenge")));
		AccountStandIn.redirect(exchange, AccountStandIn.withParam(redirectUri, "code", code));
	}

	private void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		// The code is removed before the other checks, so a rejected request still uses it up.
		Grant grant = form.get("code") == null ? null : codes.remove(form.get("code"));
		if (!"POST".equals(exchange.getRequestMethod()) || !"authorization_code".equals(form.get("grant_type")) || grant == null
				|| !grant.redirectUri().equals(form.get("redirect_uri")) || !String.valueOf(grant.clientId()).equals(form.get("client_id"))
				|| !s256(form.get("code_verifier")).equals(grant.challenge())) {
			send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
			return;
		}
		String accessToken = UUID.randomUUID().toString();
		accessTokens.add(accessToken);
		// This refresh token is never stored and only authorization_code grants are accepted, so
		// it cannot be redeemed, and access tokens never expire.
		send(exchange, 200, "application/json", "{\"access_token\":\"" + accessToken + "\",\"refresh_token\":\""
				+ UUID.randomUUID() + "\",\"expires_in\":3600,\"token_type\":\"Bearer\"}");
	}

	private void userInfo(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !accessTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
			send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
			return;
		}
		send(exchange, 200, "application/json", "{\"sub\":\"" + NICKNAME + "\",\"email\":\"" + EMAIL
				+ "\",\"nickname\":\"" + NICKNAME + "\",\"name\":\"" + NAME + "\"}");
	}

	private static String s256(String verifier) {
		if (verifier == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
