package t3.common.lic2;

import java.io.IOException;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * A signed certificate request (PKCS#10) for this instance's key pair.
 */
public final class CertificateRequest3T {

	private final PKCS10CertificationRequest request;

	/**
	 * Package-private; instances come from CertificateRequestBuilder.
	 */
	CertificateRequest3T(PKCS10CertificationRequest request) {
		this.request = request;
	}

	public String encodeBase64() throws IOException {
		// DER encoding in padded Base64 without line breaks.
		return CryptoUtils.base64(request.getEncoded());
	}
}
