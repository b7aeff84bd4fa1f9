/*
 * Checks that a usage token's certificate chains up to a set of root certificates given as PEM
 * strings. The token's own certificate and every certificate in its chain form the candidate set
 * passed to the chain verifier. Any security failure surfaces as a LicenseException, which carries
 * the underlying cause only in debug mode.
 */
package t3.common.certificates;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import t3.common.lic2.Certificate3T;
import t3.common.lic2.CertificateChainVerifier;
import t3.common.lic2.KeyPairUtils;

public class LicenseVerifier {

  public static void verify(UsageToken token) throws LicenseException {
    // Both built-in root certificates are accepted as trust anchors.
    verifyWithRoots(token, Set.of(toPem(CertificateVerifier.getEncodedRootCertificate()), toPem(CertificateVerifier.getSecondaryRootCertificate())));
  }

  /**
   * The certificate in PEM form, the form verifyWithRoots takes its roots in.
   */
  private static String toPem(X509Certificate certificate) throws LicenseException {
    try {
      return KeyPairUtils.printCertificateInPEMFormat(certificate);
    } catch (IOException e) {
      throw new LicenseException(e);
    }
  }

  public static void verifyWithRoots(UsageToken token, Set<String> rootCertificatePems)
      throws LicenseException {
    try {
      Set<X509Certificate> trustedCertificates = new HashSet<>();
      // The leaf certificate goes into the candidate set and is also passed as the certificate to
      // verify.
      trustedCertificates.add(token.getCertificate().getInner());
      trustedCertificates.addAll(collectInnerCertificates(token));
      CertificateChainVerifier.verifyChain(rootCertificatePems, trustedCertificates,
          token.getCertificate().getInner());
    } catch (GeneralSecurityException ex) {
      if (app.utils.AppInfo.isDebug()) {
        throw new LicenseException(ex);
      } else {
        throw new LicenseException("Invalid token");
      }
    }
  }

  public static Set<X509Certificate> collectInnerCertificates(UsageToken token) {
    // Collected into a set, so duplicate certificates collapse into one.
    return token.getCertificateChain().stream()
        .map(Certificate3T::getInner)
        .collect(Collectors.toSet());
  }
}
