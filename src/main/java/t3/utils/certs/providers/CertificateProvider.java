package t3.utils.certs.providers;

import java.util.List;

/**
 * Certificate Provider
 */
@FunctionalInterface
public interface CertificateProvider {
    /**
     * Returns list of certificates in the provider.
     *
     * @return certificates from the provider
     * @throws CertificateProviderException when the certificates cannot be loaded
     */
    List getCertificates() throws CertificateProviderException;
}
