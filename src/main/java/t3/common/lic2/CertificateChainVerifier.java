package t3.common.lic2;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks that a certificate chains up to one of the given root certificates.
 */
public final class CertificateChainVerifier {

	private CertificateChainVerifier() {
	}

	/**
	 * @param rootCertificatePems the trusted roots, PEM encoded
	 * @param certificates        the certificates the chain may be built from
	 * @param certificate         the certificate to verify
	 * @throws GeneralSecurityException when no valid chain leads to a root
	 */
	public static void verifyChain(Set<String> rootCertificatePems, Set<X509Certificate> certificates, X509Certificate certificate) throws GeneralSecurityException {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		Set<TrustAnchor> anchors = new HashSet<>();
		for (String pem : rootCertificatePems) {
			// Null entries are skipped. One PEM text may hold several certificates, and each one
			// becomes a root.
			if (pem == null) {
				continue;
			}
			// PEM text is ASCII only.
			for (Certificate root : factory.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))) {
				// No name constraints on the root.
				anchors.add(new TrustAnchor((X509Certificate) root, null));
			}
		}
		// Fails here with a clear message; PKIXBuilderParameters would otherwise reject an empty
		// set with its own exception.
		if (anchors.isEmpty()) {
			throw new GeneralSecurityException("No trusted root certificate");
		}

		X509CertSelector target = new X509CertSelector();
		// The path must end at exactly this certificate.
		target.setCertificate(certificate);
		PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, target);
		// Revocation is not checked, so verification needs no network access.
		parameters.setRevocationEnabled(false);
		// Intermediate certificates are taken only from the given set.
		parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certificates)));
		// Throws when no path exists or a certificate is outside its validity at the current time.
		// The built path itself is discarded.
		CertPathBuilder.getInstance("PKIX").build(parameters);
	}
}
