package t3.common.account;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import t3.common.http.ApiResponse;
import t3.common.http.HttpClient2;

/**
 * Talks to the login service after the browser step: trades the authorization code for tokens
 * (PKCE) and reads the account the tokens belong to.
 */
public class TokenExchanger {

	private final CloudAuthConfig config;

	public TokenExchanger(CloudAuthConfig config) {
		this.config = config;
	}

	/**
	 * The verifier and redirect URI must be the ones used in the browser step, or the service
	 * rejects the code.
	 */
	public AccessGrant requestTokens(String codeVerifier, String redirectUri, String code) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		form.put("grant_type", "authorization_code");
		form.put("client_id", config.getClientId());
		form.put("code_verifier", codeVerifier);
		form.put("code", code);
		form.put("redirect_uri", redirectUri);
		ApiResponse response = HttpClient2.getDefault().postForm(endpoint("/oauth/token"), form).execute();
		JsonObject body = checked(response);
		if (!body.has("access_token")) {
			throw new IOException("The login service sent no access token");
		}
		// The expiry is measured from the local clock when the response arrives, so an expires_in
		// of 3600 gives now plus one hour. It is null when the field is absent.
		Instant expiresAt = body.has("expires_in") ? Instant.now().plusSeconds(body.get("expires_in").getAsLong()) : null;
		return new AccessGrant(body.get("access_token").getAsString(), text(body, "refresh_token"), expiresAt);
	}

	public AccountDetails fetchAccountDetails(String accessToken) throws IOException {
		ApiResponse response = HttpClient2.getDefault().get(endpoint("/userinfo")).bearerAuth(accessToken).execute();
		JsonObject body = checked(response);
		String email = text(body, "email");
		// The login falls back to the email when there is no nickname, and both may be null.
		String login = body.has("nickname") ? text(body, "nickname") : email;
		return new AccountDetails(login, email, text(body, "name"));
	}

	private URI endpoint(String path) {
		return URI.create("https://" + config.getDomain() + path);
	}

	private static JsonObject checked(ApiResponse response) throws IOException {
		// Every status from 300 up, redirects included, fails, and the body goes into the message.
		if (response.getStatusCode() >= 300) {
			throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
		}
		return response.getBodyAsJsonObject();
	}

	private static String text(JsonObject body, String name) {
		JsonElement element = body.get(name);
		// A missing field and a JSON null both give null.
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}
}
