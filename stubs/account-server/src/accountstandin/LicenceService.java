// Stand-in for the licence service (the program's license_portal_api_url, as LicenseApiClient and
// InstanceRegistrar call it). It never issues a licence: GET / answers the connectivity check,
// /login-callback is the portal's sign-in landing page (it hands the code on to the program's local
// s3t_callback), /s3t-api/register gives the instance an id, /s3t-api/usage-token answers without a
// usage token or certificate chain (the account has no licence), and every other call is refused (403).
// No setting, date or file changes that.
package accountstandin;

import static accountstandin.AccountStandIn.params;
import static accountstandin.AccountStandIn.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

final class LicenceService {

	void register(HttpsServer server) {
		server.createContext("/", this::handle);
	}

	private void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/")) {
			send(exchange, 200, "text/plain", "licence service stand-in");
		} else if (path.equals("/login-callback")) {
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
			if (params.get("s3t_callback") == null || params.get("code") == null) {
				send(exchange, 400, "text/plain", "s3t_callback and code are required");
			} else {
				AccountStandIn.redirect(exchange, AccountStandIn.withParam(params.get("s3t_callback"), "code", params.get("code")));
			}
		} else if (path.equals("/s3t-api/register") && "POST".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("X-3T-Id", UUID.randomUUID().toString());
			send(exchange, 200, "application/json", "{}");
		} else if (path.equals("/s3t-api/usage-token") && "POST".equals(exchange.getRequestMethod())) {
			send(exchange, 200, "application/json", "{\"message\":\"This account has no licence.\"}");
		} else {
			send(exchange, 403, "application/json", "{\"error\":{\"type\":\"NO_LICENCE\",\"message\":\"The licence service stand-in issues no licences.\"}}");
		}
	}
}
