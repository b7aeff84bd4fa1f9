/*
 * Builds the discovery document URL by appending the well-known path to the issuer.
 */
package t3.common.net.oidc;

public class OidcDiscovery {

	public static String wellKnownUrl(String issuer) {
		return issuer + "/.well-known/openid-configuration";
	}
}
