/*
 * Decides whether a server certificate chain is trusted by searching it for an entry signed by one
 * of a fixed list of trusted certificates. Every entry below that one must also be valid and
 * signed by the next entry up. The list is copied at construction. On the first match, the trusted
 * certificate is recorded and, when a consumer was given, passed to it.
 */
package t3.utils.certs;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

public class CertificateChainTrustManager implements X509TrustManager {

    private final List trustedCertificates;
    /**
     * Optional; when null, a match is only recorded.
     */
    private Consumer eventConsumer  = null;
    /**
     * The trusted certificate that last matched a server chain; each successful check overwrites
     * it.
     */
    private Certificate matchedCertificate = null;

    public CertificateChainTrustManager(List trustedCertificates, Consumer eventConsumer) {
        // Copied, so later changes to the caller's list don't change which certificates are
        // trusted.
        this.trustedCertificates = new ArrayList(trustedCertificates);
        this.eventConsumer = eventConsumer;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Logger.debug("AuthType: {0}, # of certs {1}", authType, chain.length);
        // Every trusted certificate is tried against every chain position, and the first pair that
        // verifies wins. Any failed check just moves on to the next position.
        for (Certificate trustedCertificate : (List<Certificate>) this.trustedCertificates) {
            for (int i = 0; i < chain.length; i++) {
                X509Certificate certificate = chain[i];
                try {
                    certificate.checkValidity();
                    certificate.verify(trustedCertificate.getPublicKey());
                    // Walks back down to the leaf. For chain [leaf, intermediate, root] where the
                    // intermediate is signed by a trusted key (i = 1), this checks that the leaf
                    // is within its validity period and signed by the intermediate's key.
                    for (int j = 0; j < i; j++) {
                        chain[j].checkValidity();
                        chain[j].verify(chain[j + 1].getPublicKey());
                    }
                    matchedCertificate = trustedCertificate;
                    if (eventConsumer != null) {
                        eventConsumer.accept(matchedCertificate);
                    }
                    return;
                } catch (SignatureException | CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException e) {
                    // ignored
                }
            }
        }
        // Reached when no pair matched, including when the chain is empty.
        throw new CertificateException("No valid certificate found");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
