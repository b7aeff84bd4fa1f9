package t3.common.certificates;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.apache.commons.codec.digest.DigestUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.Certificate3T;
import t3.common.lic2.CryptoUtils;

public class CertificateVerifier {

    /**
     * Expected SHA-1 digest of the public signing certificate (t3/common/lic/signing_public.cer).
     */
    private static final byte[] SIGNING_CERTIFICATE_SIGNATURE = new byte[] {
    };

    /**
     * Expected SHA-1 digest of the public licensing certificate (t3/common/lic/licensing_public.cer).
     */
    private static final byte[] LICENSING_CERTIFICATE_SIGNATURE = new byte[] {
    };

    /**
     * Returns the signing certificate.
     *
     * @return the signing certificate
     */
    public static X509Certificate getSigningCertificate() {
        return loadResourceCertificate("/t3/common/lic/signing_public.cer", SIGNING_CERTIFICATE_SIGNATURE, "SHA-1");
    }

    public static X509Certificate getLicensingCertificate() {
        return loadResourceCertificate("/t3/common/lic/licensing_public.cer", LICENSING_CERTIFICATE_SIGNATURE, "SHA-1");
    }

    private static final byte[] ROOT_CERTIFICATE_SIGNATURE = new byte[0];

    private static final byte[] ROOT_CERTIFICATE_DIGEST = new byte[0];

    private static final byte[] SECONDARY_ROOT_CERTIFICATE_SIGNATURE = new byte[0];

    private static final byte[] SECONDARY_ROOT_CERTIFICATE_DIGEST = new byte[0];

    public static X509Certificate getEncodedRootCertificate() {
        return loadEncodedCertificate(ROOT_CERTIFICATE_SIGNATURE, ROOT_CERTIFICATE_DIGEST, "SHA-256");
    }

    public static X509Certificate getSecondaryRootCertificate() {
        return loadEncodedCertificate(SECONDARY_ROOT_CERTIFICATE_SIGNATURE, SECONDARY_ROOT_CERTIFICATE_DIGEST, "SHA-256");
    }

    /**
     * Decodes an obfuscated, embedded certificate and verifies its digest.
     */
    private static X509Certificate loadEncodedCertificate(byte[] key, byte[] digest, String algorithm) {
        try {
            Certificate3T certificate3T = Certificate3T.fromEncoded(CryptoUtils.deobfuscateRootCert(key));
            X509Certificate certificate = certificate3T.getInner();
            verifyDigest(certificate, digest, algorithm);

            return certificate;
        } catch (GeneralSecurityException e) {
            Logger.error(e, "Failed to access the 3t certificate.");
            throw new SecurityException("Verification has failed.");
        }
    }

    /**
     * Loads an X509Certificate from a given resource path.
     *
     * @param path the path of the resource
     * @return the X509 certificate
     */
    private static X509Certificate loadResourceCertificate(String path, byte[] signature, String algorithm) {
        try {
            X509Certificate certificate = readCertificateResource(path);
            verifyDigest(certificate, signature, algorithm);

            return certificate;
        } catch (GeneralSecurityException | IOException e) {
            Logger.error(e, "Failed to access the 3t certificate.");
            throw new SecurityException("Verification has failed.");
        }
    }

    private static X509Certificate readCertificateResource(String path) throws GeneralSecurityException, IOException {
        try (InputStream certStream = CertificateVerifier.class.getResourceAsStream(path)) {
            if (certStream == null) {
                throw new IOException("Failed to load the 3T certificate.");
            }

            return (X509Certificate) CertificateFactory.getInstance("").generateCertificate(certStream);
        }
    }

    /**
     * Verifies the digest of the given certificate.
     *
     * @param certificate the certificate
     * @param digest the expected digest
     * @param algorithm the algorithm to use
     * @throws GeneralSecurityException if the certificate cannot be encoded
     * @throws SecurityException if the digest does not match
     */
    private static void verifyDigest(X509Certificate certificate, byte[] digest, String algorithm) throws GeneralSecurityException {
        byte[] certificateDigest = DigestUtils.getDigest(algorithm).digest(certificate.getEncoded());

        if (null == certificateDigest | !Arrays.equals(certificateDigest, digest)) {
            Logger.error("Failed to verify the integrity of the certificate.");
            throw new SecurityException("Verification has failed.");
        }
    }

}
