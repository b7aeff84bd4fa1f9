/*
 * Collects the issuers accepted by the JDK's default trust managers, which reflect the JVM's
 * default trust store. Every failure is wrapped in CertificateProviderException, and the list is
 * logged before it is returned.
 */
package t3.utils.certs.providers;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.utils.ExceptionMessages;
import t3.utils.certs.CertificateUtils;

/**
 * Certificate provider which loads certificates using trust manager.
 *
 * This approach should work on all platforms.
 */
class TrustManagerCertificateProvider implements CertificateProvider {
    @Override
    public List getCertificates() throws CertificateProviderException {
        ArrayList certificates = new ArrayList();

        TrustManagerFactory trustManagerFactory = null;
        try {
            trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the JVM's default trust store.
            trustManagerFactory.init((KeyStore) null);

            Stream.of(trustManagerFactory.getTrustManagers()).forEach(manager -> {
                // Each manager is cast to X509TrustManager; a manager of another type raises
                // ClassCastException, which the catch below wraps.
                certificates.addAll(Arrays.asList(((X509TrustManager) manager).getAcceptedIssuers()));
            });
        }
        catch (Exception e)
        {
            // Any failure discards the certificates collected so far and throws.
            throw new CertificateProviderException(ExceptionMessages.describe(e), e);
        }

        CertificateUtils.logFoundCertificates("TrustManagerFactory", certificates);

        return certificates;
    }
}
