package t3.utils.connman.ssl.auth;

import com.mongodb.MongoCredential;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.pmw.tinylog.Logger;

import t3.common.net.oidc.OidcAuthenticator;
import t3.common.net.oidc.OidcTokenResult;
import app.utils.connman.Connection4;

/**
 * Bridges the driver's human-flow OIDC callback to the interactive authenticator, and picks which
 * token to hand back based on the connection setting.
 */
class OidcCallbackAdapter implements MongoCredential.OidcCallback {
    final Connection4 config;
    
    OidcCallbackAdapter(final Connection4 config) {
        this.config = config;
    }
    
    @Override
    public MongoCredential.OidcCallbackResult onRequest(final MongoCredential.OidcCallbackContext context) {
        // Each driver request runs a fresh authentication.
        final OidcTokenResult result = new OidcAuthenticator().authenticate(context);
        
        if (!result.hasError()) {   
            
            // Read tokens from the authentication result
            final String idToken = result.getIdToken();
            final String accessToken = result.getAccessToken();
            final String refreshToken = result.getRefreshToken();
            final int expiresIn = result.getExpiresIn();
            
            // Log the decoded token payloads (JWT payloads are base64url encoded)
            Logger.info("OIDC Access Token:" + decodePayload(accessToken));
            // Takes the second dot-separated JWT segment (the payload) and base64url-decodes it. A
            // token that is missing or not a JWT is logged as such, without failing the login.
            Logger.info("OIDC ID Token:" + decodePayload(idToken));
            // The useIdToken setting decides whether the ID token or the access token is returned.
            Logger.info("OIDC Using:" + (config.useIdToken()? "ID Token" : "Access Token"));
            
            // Return new token to MongoClient
            return new MongoCredential.OidcCallbackResult(config.useIdToken()? idToken : accessToken, Duration.ofSeconds(expiresIn), refreshToken);
        }
        
        // An authentication error propagates to the driver as an unchecked exception carrying the
        // error text.
        throw new RuntimeException(result.getError());
    }
    
    private static String decodePayload(final String token) {
        try {
            return new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "<not a JWT>";
        }
    }
}
