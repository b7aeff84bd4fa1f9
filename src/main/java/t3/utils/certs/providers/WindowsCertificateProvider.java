/*
 * Reads certificates from the Windows "Windows-ROOT" and "Windows-MY" KeyStores, logs each store's
 * count, and returns ROOT's certificates followed by MY's. A failure in either store throws
 * CertificateProviderException, and then no certificates are returned. The main method runs the
 * provider on its own and prints the count.
 */
package t3.utils.certs.providers;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import app.utils.ExceptionMessages;
import t3.utils.certs.CertificateUtils;
import t3.utils.certs.KeyStoreCertificates;

/**
 * Loads certificates from Windows certificates stores.
 */
class WindowsCertificateProvider implements CertificateProvider {
    @Override
    public List getCertificates() throws CertificateProviderException {
        // ROOT is loaded first; if it fails, MY is never opened.
        List storeCertificates = loadKeyStore("Windows-ROOT");
        CertificateUtils.logFoundCertificates("Windows-ROOT", storeCertificates);
        List myCertificates = loadKeyStore("Windows-MY");
        CertificateUtils.logFoundCertificates("Windows-MY", myCertificates);
        // The lists are concatenated without removing duplicates, so a certificate in both stores
        // appears twice.
        List certificates = new ArrayList();
        certificates.addAll(storeCertificates);
        certificates.addAll(myCertificates);
        return certificates;
    }

    private List loadKeyStore(String keyStoreName) throws CertificateProviderException
    {
        try {
            KeyStore keyStore = KeyStore.getInstance(keyStoreName);
            // The KeyStore must be loaded before listing; null arguments make it read the native
            // Windows store.
            keyStore.load(null, null);
            return KeyStoreCertificates.listKeyStoreCertificates(keyStore);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            // All four checked exceptions get the same "Windows KeyStore" prefix; the store name
            // is not part of the message.
            throw new CertificateProviderException("Windows KeyStore: " + ExceptionMessages.describe(e),e);
        }
    }

    /**
     * Runs CertificateProvider and prints loaded certificates
     *
     * @param args command line arguments
     * @throws CertificateProviderException it might throw CertificateProviderException
     */
    public static void main(String[] args) throws CertificateProviderException {
        List certificates = new WindowsCertificateProvider().getCertificates();

        System.out.println("Found " + certificates.size() + " certificates");
    }
}
