package t3.common.lic2;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Builds the certificate request that asks the license server for a usage token.
 */
public class CertificateRequestBuilder {

	private KeyPair keyPair;
	/**
	 * Used when subject() is never called.
	 */
	private String subject = "CN=instance";

	public CertificateRequestBuilder keyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
		return this;
	}

	public CertificateRequestBuilder subject(String subject) {
		this.subject = subject;
		return this;
	}

	public CertificateRequest3T build() throws GeneralSecurityException {
		if (keyPair == null) {
			throw new GeneralSecurityException("No key pair");
		}
		// EC keys sign with ECDSA; any other key algorithm is signed as RSA.
		String algorithm = "EC".equals(keyPair.getPrivate().getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
		try {
			ContentSigner signer = new JcaContentSignerBuilder(algorithm).build(keyPair.getPrivate());
			// A malformed subject makes X500Name throw an IllegalArgumentException, not a
			// GeneralSecurityException.
			return new CertificateRequest3T(new JcaPKCS10CertificationRequestBuilder(new X500Name(subject), keyPair.getPublic()).build(signer));
		} catch (OperatorCreationException e) {
			// Wrapped so callers handle a single checked exception type.
			throw new GeneralSecurityException(e);
		}
	}
}
