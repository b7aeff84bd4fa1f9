/*
 * Reads certificates from the user's macOS keychain through the JDK's Apple "KeychainStore"
 * KeyStore and returns them as a flat list. Every JDK failure is wrapped in
 * CertificateProviderException, so callers handle a single exception type. The main method runs
 * the provider on its own and prints the count.
 */
package t3.utils.certs.providers;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import app.utils.ExceptionMessages;
import t3.utils.certs.CertificateUtils;
import t3.utils.certs.KeyStoreCertificates;

/**
 * Loads certificates from Mac OSX certificates stores.
 */
class MacOSXKeyStoreCertificateProvider implements CertificateProvider {
    @Override
    public List getCertificates() throws CertificateProviderException {
        List certificates = new ArrayList();
        try {
            // The "Apple" security provider only exists on macOS JDKs, so on other platforms this
            // throws NoSuchProviderException.
            KeyStore keychain = KeyStore.getInstance("KeychainStore", "Apple");
            // A KeyStore must be loaded before its entries can be listed; null stream and password
            // make it read the native keychain.
            keychain.load(null, null);
            certificates.addAll(KeyStoreCertificates.listKeyStoreCertificates(keychain));
        } catch (NoSuchProviderException e) {
            // Kept separate from the other failures so that a missing provider gives a clear
            // message.
            throw new CertificateProviderException("Apple KeyStore not found: " + e.getMessage(), e);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            throw new CertificateProviderException("Apple KeyStore: " + ExceptionMessages.describe(e),e);
        }
        // Only reached on success, so a failure never logs a partial list.
        CertificateUtils.logFoundCertificates("MacOSXKeyStoreCertificateProvider", certificates);
        return certificates;
    }

    /**
     * Runs CertificateProvider and prints loaded certificates.
     *
     * @param args command line arguments
     * @throws CertificateProviderException it might throw CertificateProviderException
     */
    public static void main(String[] args) throws CertificateProviderException {
        List certificates = new MacOSXKeyStoreCertificateProvider().getCertificates();

        System.out.println("Found " + certificates.size() + " certificates");
    }
}
