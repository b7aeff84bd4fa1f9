package t3.utils.certs;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate; used when the connection is set to accept any certificate
 * (self-signed ones included).
 */
class AcceptAllTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// An empty array, not null: the interface expects an array, and no issuer is named.
		return new X509Certificate[0];
	}
}
