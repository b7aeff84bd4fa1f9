package t3.utils.certs.providers;

import java.util.List;

import t3.utils.certs.CertificateUtils;

/**
 * Loads certificates from the system ssl certs bundle on Linux
 */
class LinuxCertificateProvider implements CertificateProvider {
    /**
     * Debian-style bundle path; on systems without it, fromFiles fails and this provider throws.
     */
    private static final String SYSTEM_BUNDLE_PATH = "/etc/ssl/certs/ca-certificates.crt";

    @Override
    public List getCertificates() throws CertificateProviderException {
        // Any read or parse error surfaces as CertificateProviderException from the resource
        // provider.
        List certificates = CertificateProviders.fromFiles(SYSTEM_BUNDLE_PATH).getCertificates();
        CertificateUtils.logFoundCertificates("LinuxCertificateProvider", certificates);
        return certificates;
    }

    /**
     * Runs LinuxCertificateProvider and prints found certificates.
     *
     * @param args command line arguments
     * @throws CertificateProviderException when CertificateProvider throws some exception
     */
    public static void main(String[] args) throws CertificateProviderException {
        // Manual check entry point: prints only the count.
        List certificates = new LinuxCertificateProvider().getCertificates();
        System.out.println("Found " + certificates.size() + " certificates");
    }
}
