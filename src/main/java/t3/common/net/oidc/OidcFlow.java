/*
 * Runs the OAuth authorization-code flow with PKCE against the identity provider named in the
 * callback context, plus a refresh-token grant. Both paths fetch the provider's discovery
 * document, post a form to its token endpoint and copy the JSON reply into a TokenSet. authorize
 * also opens the system browser and waits for the local server to receive the redirect. Most
 * failures come back as a TokenSet built from a message, but authorize can still throw while
 * building the URL, starting the server or waiting. Callers must call release after authorize, or
 * the port lock stays held.
 */
package t3.common.net.oidc;

import com.mongodb.MongoCredential.IdpInfo;
import com.mongodb.MongoCredential.OidcCallbackContext;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.client.utils.URIBuilder;
import org.apache.logging.log4j.util.Strings;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.http.ApiResponse;
import t3.common.http.HttpClient2;
import t3.common.net.oidc.server.LocalAuthServer;
import t3.common.auth.token.OpenIdConfiguration;
import t3.common.auth.token.OpenIdEndpoints;
import t3.common.auth.token.TokenResponse;
import t3.common.auth.token.TokenSet;
import app.utils.JsonHelper;

public class OidcFlow {
	/**
	 * One server per flow on a fixed port; its port lock is static, so every flow in the process
	 * takes turns.
	 */
	private final LocalAuthServer localServer;

	public OidcFlow() {
		this.localServer = new LocalAuthServer(27097);
	}

	public TokenSet authorize(OidcCallbackContext context) throws Exception {
		String redirectUri;
		String state;
		String codeVerifier;
		String challengeMethod;
		if (context == null || context.getIdpInfo() == null) {
			return new TokenSet("Not valid OidcCallbackContext: " + context);
		}

		IdpInfo idpInfo = context.getIdpInfo();
		String clientId = idpInfo.getClientId();
		String issuer = idpInfo.getIssuer();
		List<String> requestScopes = idpInfo.getRequestScopes();
		Logger.info("OIDC additional request scopes: " + requestScopes);

		OpenIdEndpoints endpoints = fetchConfiguration(OidcDiscovery.wellKnownUrl(issuer));
		// Any non-null issuer from fetchConfiguration ends the flow here and is passed to the
		// one-string TokenSet constructor, the same form this class uses for its other failures.
		if (endpoints.getIssuer() != null)
			return new TokenSet(endpoints.getIssuer());

		String scope = buildScope(requestScopes, endpoints);

		redirectUri = localServer.getRedirectUri();
		// The random state ties the redirect to this request and is checked once the redirect
		// returns.
		state = UUID.randomUUID().toString();
		// Only the SHA-256 challenge goes in the URL; the verifier itself is sent later to the
		// token endpoint, which lets the provider match it to this request.
		codeVerifier = generateCodeVerifier();
		String codeChallenge = computeCodeChallenge(codeVerifier);
		challengeMethod = "S256";

		String endEndpoint = endpoints.getAuthorizationEndpoint();
		URIBuilder uriBuilder = new URIBuilder(endEndpoint);
		uriBuilder.addParameter("client_id", clientId);
		uriBuilder.addParameter("scope", scope);
		uriBuilder.addParameter("response_type", "code");
		uriBuilder.addParameter("redirect_uri", redirectUri);
		uriBuilder.addParameter("state", state);
		uriBuilder.addParameter("code_challenge", codeChallenge);
		uriBuilder.addParameter("code_challenge_method", challengeMethod);

		String authorizationUrl = uriBuilder.toString();

		Logger.info("OIDC Authorization URL: " + authorizationUrl);
		// The server must be listening before the browser opens. start waits up to five minutes
		// for the port lock and throws if it doesn't get it.
		localServer.start();
		Program.launch(authorizationUrl);

		// Blocks until the browser redirect reaches the local server
		Object response = localServer.getResponseFuture().get();
		// The future is raw, so its value is cast; CallbackHandler2 completes it only with
		// AuthorizationResponse values.
		AuthorizationResponse authResponse = (AuthorizationResponse) response;
		String authorizationCode;
		// A provider error is checked before the state; only the error code is returned, not its
		// description.
		if (!Strings.isBlank(authResponse.getError())) {
			return new TokenSet(authResponse.getError());
		}

		// isEqual compares in time independent of where the bytes differ; a null state becomes an
		// empty array, which never equals the 36-character UUID.
		if (!MessageDigest.isEqual(
				state.getBytes(StandardCharsets.UTF_8),
				authResponse.getState() == null ? new byte[0] : authResponse.getState().getBytes(StandardCharsets.UTF_8))) {
			return new TokenSet("State in authorization response does not match the request");
		}

		authorizationCode = authResponse.getCode();
		String tokenEndpoint = endpoints.getTokenEndpoint();

		// Carries the same redirect URI and verifier that were used in the authorization URL,
		// because the token endpoint compares them with the original request.
		AuthCodeRequest authCodeRequest = new AuthCodeRequest();
		authCodeRequest.setClientId(clientId);
		authCodeRequest.setScope(scope);
		authCodeRequest.setRedirectUri(redirectUri);
		authCodeRequest.setCode(authorizationCode);
		authCodeRequest.setTokenEndpoint(tokenEndpoint);
		authCodeRequest.setCodeVerifier(codeVerifier);

		return exchangeCode(authCodeRequest);
	}

	public TokenSet refresh(String refreshToken, OidcCallbackContext context) {
		// Needs no browser or local server: one form post with the refresh token is enough. Every
		// failure, including exceptions, comes back as a one-string TokenSet.
		try {
			if (context == null || context.getIdpInfo() == null) {
				return new TokenSet("Not valid OidcCallbackContext: " + context);
			}

			IdpInfo idpInfo = context.getIdpInfo();
			String clientId = idpInfo.getClientId();
			OpenIdEndpoints endpoints = fetchConfiguration(OidcDiscovery.wellKnownUrl(idpInfo.getIssuer()));
			if (endpoints.getIssuer() != null)
				return new TokenSet(endpoints.getIssuer());

			HashMap<String, String> formData = new HashMap<>();
			formData.put("client_id", clientId);
			formData.put("grant_type", "refresh_token");
			formData.put("refresh_token", refreshToken);

			String tokenEndpoint = endpoints.getTokenEndpoint();

			ApiResponse response = HttpClient2.getDefault()
					.postForm(new URI(tokenEndpoint), formData)
					.execute();

			if (response.getStatusCode() != 200) {
				return new TokenSet("Failed with response: " + response.getStatusMessage());
			}

			TokenResponse tokenResponse = (TokenResponse) JsonHelper.fromJson(response.getBody(), TokenResponse.class);

			TokenSet tokenSet = new TokenSet();
			tokenSet.setAccessToken(tokenResponse.getAccessToken());
			tokenSet.setRefreshToken(tokenResponse.getRefreshToken());
			tokenSet.setIdToken(tokenResponse.getIdToken());
			tokenSet.setExpiresIn(tokenResponse.getExpiresIn());
			tokenSet.setExpiresAt(tokenResponse.getExtExpiresIn());
			return tokenSet;
		} catch (Exception e) {
			Logger.error(e);
			return new TokenSet(e.getMessage());
		}
	}

	private String buildScope(List<String> additionalScopes, OpenIdEndpoints endpoints) {
		// Shared entries between the defaults and the requested scopes collapse in the sets, and
		// HashSet has no fixed order. Example: the provider lists openid and email and the request
		// adds api, giving openid and api; an empty provider list gives openid, offline_access,
		// profile and api.
		HashSet<String> mustHaveScopes = new HashSet<>(additionalScopes);
		List<String> availableScopes = List.of(endpoints.getScopes());

		// Default scopes are requested when the provider supports them or lists none
		Set<String> requestScopes = new HashSet<>();
		if (availableScopes.contains("openid") || availableScopes.isEmpty()) {
			requestScopes.add("openid");
		}

		if (availableScopes.contains("offline_access") || availableScopes.isEmpty()) {
			requestScopes.add("offline_access");
		}

		if (availableScopes.contains("profile") || availableScopes.isEmpty()) {
			requestScopes.add("profile");
		}

		requestScopes.addAll(mustHaveScopes);
		String s = String.join(" ", requestScopes);
		Logger.info("OIDC scope attached to URL: " + s);
		return s;
	}

	public void release() {
		// Works whether or not start ran, since stop checks isRunning and only unlocks a lock this
		// thread holds.
		localServer.stop();
	}

	public OpenIdEndpoints fetchConfiguration(String wellKnownUrl) {
		// Never throws: a non-200 status or any exception, such as a malformed URL or bad JSON, is
		// returned as an OpenIdEndpoints built from a single message.
		try {
			ApiResponse response = HttpClient2.getDefault()
					.get(new URI(wellKnownUrl))
					.execute();

			if (response.getStatusCode() != 200) {
				return new OpenIdEndpoints("Failed with response: " + response.getStatusMessage());
			}

			OpenIdConfiguration configuration = (OpenIdConfiguration) JsonHelper.fromJson(response.getBody(), OpenIdConfiguration.class);
			return new OpenIdEndpoints(
					configuration.getAuthorizationEndpoint(),
					configuration.getTokenEndpoint(),
					configuration.getScopesSupported());
		} catch (Exception e) {
			return new OpenIdEndpoints(e.getMessage());
		}
	}

	private TokenSet exchangeCode(AuthCodeRequest request) {
		try {
			// Sends the code with the verifier and the same redirect URI; the form includes only
			// the client id, with no client secret.
			HashMap<String, String> formData = new HashMap<>();
			formData.put("client_id", request.getClientId());
			formData.put("code", request.getCode());
			formData.put("redirect_uri", request.getRedirectUri());
			formData.put("grant_type", "authorization_code");
			formData.put("code_verifier", request.getCodeVerifier());

			String tokenEndpoint = request.getTokenEndpoint();

			ApiResponse response = HttpClient2.getDefault()
					.postForm(new URI(tokenEndpoint), formData)
					.execute();

			if (response.getStatusCode() != 200) {
				Logger.error("Failed exchanging Auth code for Token with response: " + response.getStatusMessage());
				Logger.error("Response body: " + response.getBody());
				Logger.error("Status code: " + response.getStatusCode());
				return new TokenSet("Failed with response: " + response.getStatusMessage());
			}

			TokenResponse tokenResponse = (TokenResponse) JsonHelper.fromJson(response.getBody(), TokenResponse.class);

			TokenSet tokenSet = new TokenSet();
			tokenSet.setAccessToken(tokenResponse.getAccessToken());
			tokenSet.setRefreshToken(tokenResponse.getRefreshToken());
			tokenSet.setIdToken(tokenResponse.getIdToken());
			tokenSet.setExpiresIn(tokenResponse.getExpiresIn());
			tokenSet.setExpiresAt(tokenResponse.getExtExpiresIn());
			return tokenSet;
		} catch (Exception e) {
			return new TokenSet(e.getMessage());
		}
	}

	// PKCE code verifier
	private String generateCodeVerifier() {
		SecureRandom random = new SecureRandom();
		// 32 random bytes encode to 43 base64url characters without padding: ten 3-byte groups
		// give 40 characters and the last 2 bytes give 3.
		byte[] bytes = new byte[32];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	// PKCE S256 code challenge derived from the verifier
	private String computeCodeChallenge(String verifier) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// The verifier is base64url text, so US-ASCII encodes it exactly; the 32-byte digest again
		// encodes to 43 characters.
		byte[] hash = digest.digest(verifier.getBytes("US-ASCII"));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
	}
}
